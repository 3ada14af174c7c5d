/*
 * Springs the horizontal scale back to 1, undoing animateScaleXUp.
 */
package com.melteno.sdupan.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.SpringSpec

internal suspend fun animateScaleXReset(
    sxAnim: Animatable<Float, AnimationVector1D>,
    sxSpec: SpringSpec<Float>,
) {
    // Suspends until the spring settles, or throws if another animation takes over sxAnim.
    sxAnim.animateTo(1f, sxSpec)
}

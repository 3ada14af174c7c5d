/*
 * Springs the horizontal scale to the enlarged value that animateScaleYUp also uses.
 */
package com.melteno.sdupan.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.SpringSpec

internal suspend fun animateScaleXUp(
    sxAnim: Animatable<Float, AnimationVector1D>,
    sxSpec: SpringSpec<Float>,
) {
    // Suspends until the spring settles, or throws if another animation takes over sxAnim.
    sxAnim.animateTo(1.3928572f, sxSpec)
}

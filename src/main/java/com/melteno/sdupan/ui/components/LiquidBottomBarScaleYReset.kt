/*
 * Springs the vertical scale back to 1, undoing animateScaleYUp.
 */
package com.melteno.sdupan.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.SpringSpec

internal suspend fun animateScaleYReset(
    syAnim: Animatable<Float, AnimationVector1D>,
    sySpec: SpringSpec<Float>,
) {
    // Suspends until the spring settles, or throws if another animation takes over syAnim.
    syAnim.animateTo(1f, sySpec)
}

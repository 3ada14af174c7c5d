/*
 * Springs the vertical scale to the enlarged value that animateScaleXUp also uses.
 */
package com.melteno.sdupan.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.SpringSpec

internal suspend fun animateScaleYUp(
    syAnim: Animatable<Float, AnimationVector1D>,
    sySpec: SpringSpec<Float>,
) {
    // Suspends until the spring settles, or throws if another animation takes over syAnim.
    syAnim.animateTo(1.3928572f, sySpec)
}

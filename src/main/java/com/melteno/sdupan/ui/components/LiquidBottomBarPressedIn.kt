/*
 * Suspends while springing the press progress to 1, the fully pressed end.
 */
package com.melteno.sdupan.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.SpringSpec

internal suspend fun animatePressedIn(
    pressAnim: Animatable<Float, AnimationVector1D>,
    pressSpec: SpringSpec<Float>,
) {
    // Starting this cancels any animation already running on pressAnim, such as a press-out.
    pressAnim.animateTo(1f, pressSpec)
}

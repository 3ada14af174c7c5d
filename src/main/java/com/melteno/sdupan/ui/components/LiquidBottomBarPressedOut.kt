/*
 * Suspends while springing the press progress back to 0, the released end.
 */
package com.melteno.sdupan.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.SpringSpec

internal suspend fun animatePressedOut(
    pressAnim: Animatable<Float, AnimationVector1D>,
    pressSpec: SpringSpec<Float>,
) {
    // Starting this cancels any animation already running on pressAnim, such as a press-in.
    pressAnim.animateTo(0f, pressSpec)
}

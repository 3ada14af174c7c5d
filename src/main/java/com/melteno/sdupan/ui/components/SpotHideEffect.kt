package com.melteno.sdupan.ui.components

import androidx.compose.runtime.MutableFloatState

/**
 * 将 spotVisible 设为 0f。
 */
suspend fun spotHideEffect(spotVisible: MutableFloatState) {
    // Readers of this state are notified by the write, so the spot hides.
    spotVisible.floatValue = 0f
}

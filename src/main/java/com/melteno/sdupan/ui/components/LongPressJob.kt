/*
 * Sets a shared long-press flag once a delay elapses.
 */
package com.melteno.sdupan.ui.components

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/** 长按任务：延迟 [longPressMs] 后设 [longPressed.value] = true。 */
suspend fun longPressTimer(longPressMs: Long, longPressed: MutableState<Boolean>) {
    delay(longPressMs)
    // Skipped if cancelled during the delay.
    longPressed.value = true
}

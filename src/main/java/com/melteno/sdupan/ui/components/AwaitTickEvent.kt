/*
 * Suspends inside a pointer-input scope until the next pointer event arrives, then returns that
 * event unchanged.
 */
package com.melteno.sdupan.ui.components

import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent

/**
 * 等待并返回下一个 PointerEvent。
 */
suspend fun AwaitPointerEventScope.awaitTickEvent(): PointerEvent {
    return awaitPointerEvent()
}

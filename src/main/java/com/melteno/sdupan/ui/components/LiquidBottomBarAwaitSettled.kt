/*
 * Waits for the pager position to settle near a target page.
 */
package com.melteno.sdupan.ui.components

import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.flow.first

/**
 * Returns the first observed value that passes isAtTarget, starting with the current one.
 */
internal suspend fun awaitSettled(livePagerPos: State<Float>, target: Float): Float =
    snapshotFlow { livePagerPos.value }
        .first { isAtTarget(it, target) }

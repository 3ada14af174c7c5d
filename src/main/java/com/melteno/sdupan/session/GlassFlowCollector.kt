package com.melteno.sdupan.session

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps each Preferences snapshot to its glass value for the wrapped collector.
 */
class GlassFlowCollector(private val downstream: FlowCollector<Int>) : FlowCollector<Preferences> {
    // Falls back to 62, as SessionStore.glass does, when no glass value is stored.
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[SessionStore.KEY_GLASS] ?: 62)
    }
}

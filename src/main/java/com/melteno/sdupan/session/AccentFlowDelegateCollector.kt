/*
 * Turns each preferences snapshot into its accent string, using "#EC4899" when no accent is
 * stored, and passes it to the wrapped collector.
 */
package com.melteno.sdupan.session

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class AccentFlowDelegateCollector(private val downstream: FlowCollector<String>) :
    FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[SessionStore.KEY_ACCENT] ?: "#EC4899")
    }
}

/*
 * Forwards each preferences snapshot's last account downstream, emitting an empty string when the
 * key is absent.
 */
package com.melteno.sdupan.session

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class LastAccountFlowCollector(private val downstream: FlowCollector<String>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[SessionStore.KEY_LAST_ACCOUNT] ?: "")
    }
}

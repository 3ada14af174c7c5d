package com.melteno.sdupan.session

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class LastAccountFlowCollector<T>(private val unsafeFlow: FlowCollector<String>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key emits an empty string, as the lastAccount getter does.
        return unsafeFlow.emit(value[SessionStore.KEY_LAST_ACCOUNT] ?: "")
    }
}

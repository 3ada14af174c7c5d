package com.melteno.sdupan.session

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class LastLoginAtFlowCollector<T>(private val unsafeFlow: FlowCollector<Long>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing timestamp emits 0L, so collectors never receive null.
        return unsafeFlow.emit(value[SessionStore.KEY_LAST_LOGIN_AT] ?: 0L)
    }
}

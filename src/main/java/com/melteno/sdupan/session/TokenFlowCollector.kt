package com.melteno.sdupan.session

class TokenFlowCollector(private val collector: kotlinx.coroutines.flow.FlowCollector<String>) :
    kotlinx.coroutines.flow.FlowCollector<androidx.datastore.preferences.core.Preferences> {
    override suspend fun emit(value: androidx.datastore.preferences.core.Preferences) {
        // A missing token is sent as an empty string, so collectors never receive null.
        collector.emit(value[com.melteno.sdupan.session.SessionStore.KEY_TOKEN] ?: "")
    }
}

package com.melteno.sdupan.session

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class DynamicColorCollector(
    private val downstream: FlowCollector<Boolean>,
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        // An unset key emits true, as SessionStore.dynamicColor does, so downstream always
        // receives a Boolean.
        downstream.emit(value[SessionStore.KEY_DYNAMIC_COLOR] ?: true)
    }

}

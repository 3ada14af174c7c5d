package com.melteno.sdupan.session

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

private class RadiusFlowCollector<T>(
    private val downstream: FlowCollector<String>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The cast throws unless upstream emits Preferences; the default matches readRadius.
        downstream.emit((value as Preferences)[SessionStore.KEY_RADIUS] ?: "pillLg")
    }
}

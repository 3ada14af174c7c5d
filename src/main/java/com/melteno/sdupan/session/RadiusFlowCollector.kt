/*
 * Wraps a downstream collector so that each preferences snapshot is forwarded as just its radius
 * string, or "pillLg" when unset.
 */
package com.melteno.sdupan.session

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

private class RadiusFlowCollector(
    private val downstream: FlowCollector<String>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // The default matches readRadius.
        downstream.emit(value[SessionStore.KEY_RADIUS] ?: "pillLg")
    }
}

/*
 * Turns a preferences flow into a String flow; each collect subscribes upstream and maps snapshots
 * through LastAccountFlowCollector.
 */
package com.melteno.sdupan.session

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LastAccountFlow(private val upstream: Flow<Preferences>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(LastAccountFlowCollector(collector))
    }
}

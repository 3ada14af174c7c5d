/*
 * Adapts a string collector to take preference snapshots, forwarding each snapshot's theme mode,
 * or "system" when none is set.
 */
package com.melteno.sdupan.session

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ThemeModeCollector(private val collector: FlowCollector<String>) :
    FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[SessionStore.KEY_THEME_MODE] ?: "system")
    }
}

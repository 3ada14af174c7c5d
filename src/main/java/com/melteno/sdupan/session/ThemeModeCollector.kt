package com.melteno.sdupan.session

class ThemeModeCollector(private val collector: kotlinx.coroutines.flow.FlowCollector<String>) :
    kotlinx.coroutines.flow.FlowCollector<androidx.datastore.preferences.core.Preferences> {
    override suspend fun emit(value: androidx.datastore.preferences.core.Preferences) {
        // A snapshot with no theme key is reported as "system", the same fallback SetThemeMode
        // stores.
        collector.emit(value[com.melteno.sdupan.session.SessionStore.KEY_THEME_MODE] ?: "system")
    }
}

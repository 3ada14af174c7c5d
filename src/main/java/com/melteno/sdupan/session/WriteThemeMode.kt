package com.melteno.sdupan.session

import androidx.datastore.preferences.core.edit

internal suspend fun writeThemeMode(value: String) {
    // Any string is stored unchecked, and readThemeMode returns it verbatim.
    SessionStore.store.edit { it[SessionStore.KEY_THEME_MODE] = value }
}

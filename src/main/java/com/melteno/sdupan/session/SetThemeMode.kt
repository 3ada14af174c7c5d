/*
 * Writes a theme mode to the preference store, accepting only the light, dark or system values.
 */
package com.melteno.sdupan.session

import androidx.datastore.preferences.core.edit

class SetThemeMode(private val value: String) {
    suspend operator fun invoke() {
        // Unknown modes are stored as "system"
        val v = if (value in setOf("light", "dark", "system")) value else "system"
        SessionStore.store.edit { it[SessionStore.KEY_THEME_MODE] = v }
    }
}

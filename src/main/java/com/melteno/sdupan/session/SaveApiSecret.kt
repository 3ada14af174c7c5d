/*
 * Persists the API secret trimmed, so " abc " is stored as "abc", and returns the updated
 * preferences.
 */
package com.melteno.sdupan.session

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit

suspend fun saveApiSecret(value: String): Preferences {
    return SessionStore.store.edit { prefs ->
        prefs[SessionStore.KEY_API_SECRET] = value.trim()
    }
}

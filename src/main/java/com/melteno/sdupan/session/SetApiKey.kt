/*
 * Saves the API key with surrounding whitespace trimmed, suspending until the edit finishes.
 */
package com.melteno.sdupan.session

import androidx.datastore.preferences.core.edit

internal class SetApiKey(private val value: String) {
    suspend fun save() {
        SessionStore.store.edit { it[SessionStore.KEY_API_KEY] = value.trim() }
    }
}

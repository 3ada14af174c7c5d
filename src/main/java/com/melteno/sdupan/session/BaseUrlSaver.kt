/*
 * Stores a base URL under KEY_BASE_URL after normalizing it.
 */
package com.melteno.sdupan.session

import androidx.datastore.preferences.core.edit
import com.melteno.sdupan.data.remote.ApiClient

private class BaseUrlSaver(private val value: String) {
    suspend fun save() {
        // Normalizing here means BaseUrlReader, which skips normalization, still reads the
        // normalized form.
        val clean = ApiClient.normalizeHttps(value)
        SessionStore.store.edit { it[SessionStore.KEY_BASE_URL] = clean }
    }
}

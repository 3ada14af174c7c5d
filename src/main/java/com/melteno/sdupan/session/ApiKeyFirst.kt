/*
 * Reads the stored API key once; if no key is stored, it returns an empty string.
 */
package com.melteno.sdupan.session

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

internal class ApiKeyFirst {
    suspend fun read(): String = SessionStore.store.data.map { preferences ->
        preferences[SessionStore.KEY_API_KEY] ?: ""
    }.first()
}

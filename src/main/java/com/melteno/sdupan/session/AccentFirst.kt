/*
 * Reads the stored accent color once, falling back to "#EC4899" when none is saved.
 */
package com.melteno.sdupan.session

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

internal class AccentFirst {
    suspend fun read(): String = SessionStore.store.data.map { preferences ->
        preferences[SessionStore.KEY_ACCENT] ?: "#EC4899"
    }.first()
}

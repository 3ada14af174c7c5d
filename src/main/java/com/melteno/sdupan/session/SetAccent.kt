/*
 * Writes the given accent value to the store and blocks the calling thread until the edit
 * finishes.
 */
package com.melteno.sdupan.session

import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.runBlocking

internal fun SessionStore.setAccent(value: String) {
    runBlocking<Unit> {
        SessionStore.store.edit { it[SessionStore.KEY_ACCENT] = value }
    }
}

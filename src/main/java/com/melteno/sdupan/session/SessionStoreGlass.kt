/*
 * Stores the glass value, blocking the caller until the DataStore edit completes.
 */
package com.melteno.sdupan.session

import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.runBlocking

internal fun SessionStore.setGlass(value: Int) {
    runBlocking<Unit> {
        store.edit { it[KEY_GLASS] = value }
    }
}

/*
 * Stores the username, blocking the calling thread until the DataStore edit completes.
 */
package com.melteno.sdupan.session

import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.runBlocking

fun SessionStore.setUsername(value: String) {
    runBlocking {
        store.edit { it[KEY_USERNAME] = value }
    }
}

/*
 * Stores the user id, blocking the calling thread until the DataStore edit completes.
 */
package com.melteno.sdupan.session

import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.runBlocking

fun SessionStore.setUserId(value: Int) {
    runBlocking {
        store.edit { it[KEY_USER_ID] = value }
    }
}

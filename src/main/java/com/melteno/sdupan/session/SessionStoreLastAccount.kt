/*
 * Blocking accessor for the last account; reading returns an empty string when nothing is stored.
 */
package com.melteno.sdupan.session

import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking

internal var SessionStore.lastAccount: String
    get() = runBlocking {
        store.data.map { it[KEY_LAST_ACCOUNT] ?: "" }.first()
    }
    set(value) {
        runBlocking<Unit> {
            // Surrounding whitespace is dropped before storing, so later reads return the trimmed
            // value.
            store.edit { it[KEY_LAST_ACCOUNT] = value.trim() }
        }
    }

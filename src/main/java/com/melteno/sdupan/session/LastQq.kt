package com.melteno.sdupan.session

import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking

// Reads and writes block the calling thread until the data store answers.
var SessionStore.lastQq: String
    get() = runBlocking {
        SessionStore.store.data.map { it[SessionStore.KEY_LAST_QQ] ?: "" }.first()
    }
    set(value) {
        runBlocking<Unit> {
            // Trimmed before saving, so reading back may differ from the value assigned.
            SessionStore.store.edit { it[SessionStore.KEY_LAST_QQ] = value.trim() }
        }
    }

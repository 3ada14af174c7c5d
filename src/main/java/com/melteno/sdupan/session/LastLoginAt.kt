package com.melteno.sdupan.session

import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking

// Reads and writes block the calling thread until the data store answers.
var SessionStore.lastLoginAt: Long
    get() = runBlocking {
        // A missing key reads as 0, so 0 also means no login time was saved.
        SessionStore.store.data.map { it[SessionStore.KEY_LAST_LOGIN_AT] ?: 0L }.first()
    }
    set(value) {
        runBlocking<Unit> {
            SessionStore.store.edit { it[SessionStore.KEY_LAST_LOGIN_AT] = value }
        }
    }

package com.melteno.sdupan.session

import androidx.datastore.preferences.core.edit

internal class SetAccent(private val value: String) {
    suspend fun save() {
        // Stores the value untrimmed; edit suspends until the write completes.
        SessionStore.store.edit { it[SessionStore.KEY_ACCENT] = value }
    }
}

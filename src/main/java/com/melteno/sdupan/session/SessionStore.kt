package com.melteno.sdupan.session

import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking

object SessionStore {
    /**
     * Blocks the calling thread until the DataStore read or write finishes; an unset nickname
     * reads as an empty string.
     */
    var nickname: String
        get() = runBlocking { store.data.map { it[KEY_NICKNAME] ?: "" }.first() }
        set(value) { runBlocking { store.edit { it[KEY_NICKNAME] = value } } }

    val navStyleFlow: Flow<String> by lazy { store.data.map { it[KEY_NAV_STYLE] ?: "glass" } }

    /**
     * Keep the "glass" default the same as in navStyleFlow.
     */
    var navStyle: String
        get() = runBlocking { store.data.map { it[KEY_NAV_STYLE] ?: "glass" }.first() }
        set(value) { runBlocking { store.edit { it[KEY_NAV_STYLE] = value } } }
}

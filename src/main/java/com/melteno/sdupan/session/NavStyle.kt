package com.melteno.sdupan.session

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking

// Blocks the calling thread until the data store answers.
val SessionStore.navStyle: String
    get() = runBlocking {
        // Falls back to "glass" when no style has been saved.
        SessionStore.store.data.map { it[SessionStore.KEY_NAV_STYLE] ?: "glass" }.first()
    }

internal fun SessionStore.setNavStyle(value: String) {
    navStyle = value
}

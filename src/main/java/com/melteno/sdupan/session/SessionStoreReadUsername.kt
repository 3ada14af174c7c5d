/*
 * Blocks the calling thread until the first stored snapshot arrives, returning the username or an
 * empty string.
 */
package com.melteno.sdupan.session

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking

fun SessionStore.getUsername(): String = runBlocking {
    store.data.map { it[KEY_USERNAME] ?: "" }.first()
}

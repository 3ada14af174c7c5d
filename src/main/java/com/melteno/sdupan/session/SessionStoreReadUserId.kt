/*
 * Blocks the calling thread to read the stored user id, giving 0 when none is set.
 */
package com.melteno.sdupan.session

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking

fun SessionStore.getUserId(): Int = runBlocking {
    store.data.map { it[KEY_USER_ID] ?: 0 }.first()
}

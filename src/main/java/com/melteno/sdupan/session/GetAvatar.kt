/*
 * Reads the stored avatar once, giving an empty string when none is saved.
 */
package com.melteno.sdupan.session

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

suspend fun getAvatar(): String {
    return SessionStore.store.data.map { it[SessionStore.KEY_AVATAR] ?: "" }.first()
}

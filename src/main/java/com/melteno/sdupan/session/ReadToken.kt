/*
 * Reads the stored token once, returning an empty string when no token is stored.
 */
package com.melteno.sdupan.session

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class ReadToken {
    suspend operator fun invoke(): String {
        return SessionStore.store.data.map { it[SessionStore.KEY_TOKEN] ?: "" }.first()
    }
}

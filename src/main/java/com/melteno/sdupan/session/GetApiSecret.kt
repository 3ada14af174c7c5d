/*
 * Reads the current API secret once; an unset key yields an empty string.
 */
package com.melteno.sdupan.session

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

suspend fun getApiSecret(): String {
    return SessionStore.store.data.map { it[SessionStore.KEY_API_SECRET] ?: "" }.first()
}

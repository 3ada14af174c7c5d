/*
 * Checks a single snapshot of session preferences for usable API credentials.
 */
package com.melteno.sdupan.session

import kotlinx.coroutines.flow.first

/** 凭据完整需同时有非空的 key 与 secret。 */
internal suspend fun credentialComplete(): Boolean {
    val prefs = SessionStore.store.data.first()
    // Whitespace-only values count as missing, just like absent keys.
    return !prefs[SessionStore.KEY_API_KEY].isNullOrBlank() &&
        !prefs[SessionStore.KEY_API_SECRET].isNullOrBlank()
}

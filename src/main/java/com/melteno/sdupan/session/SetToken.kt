/*
 * Overwrites the stored token with the given value in a single preference edit.
 */
package com.melteno.sdupan.session

import androidx.datastore.preferences.core.edit

class SetToken(private val value: String) {
    suspend operator fun invoke() {
        SessionStore.store.edit { it[SessionStore.KEY_TOKEN] = value }
    }
}

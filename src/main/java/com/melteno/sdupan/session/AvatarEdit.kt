/*
 * Builds a preferences edit that stores the avatar value exactly as given, without trimming.
 */
package com.melteno.sdupan.session

import androidx.datastore.preferences.core.MutablePreferences

fun avatarEdit(value: String): suspend (MutablePreferences) -> Unit = { prefs ->
    prefs[SessionStore.KEY_AVATAR] = value
}

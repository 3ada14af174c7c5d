package com.melteno.sdupan.session

import androidx.datastore.preferences.core.edit

internal suspend fun writeRadius(value: String) {
    // Any string is stored unchecked, and readRadius returns it as-is.
    SessionStore.store.edit { it[SessionStore.KEY_RADIUS] = value }
}

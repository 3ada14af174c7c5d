/*
 * Stores the theme mode and blocks the caller until the DataStore edit completes.
 */
package com.melteno.sdupan.session

import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.runBlocking

internal fun SessionStore.setThemeMode(value: String) = runBlocking<Unit> {
    SessionStore.store.edit { it[SessionStore.KEY_THEME_MODE] = value }
}

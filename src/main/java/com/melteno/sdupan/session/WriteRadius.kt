/*
 * Stores the radius and blocks the calling thread until the DataStore edit finishes.
 */
package com.melteno.sdupan.session

import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.runBlocking

internal fun SessionStore.setRadius(value: String) = runBlocking<Unit> {
    SessionStore.store.edit { it[SessionStore.KEY_RADIUS] = value }
}

package com.melteno.sdupan.session

import androidx.datastore.preferences.core.edit

/**
 * Suspends until DataStore persists the edit, then returns the updated Preferences snapshot.
 */
suspend fun saveApiKey(value:String) = SessionStore.store.edit(apiKeyEdit(value))

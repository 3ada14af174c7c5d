/*
 * Persists the API key by passing a reusable edit lambda to DataStore's edit.
 */
package com.melteno.sdupan.session

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.edit

/** 写入 API Key（去除首尾空白）。 */
fun apiKeyEdit(value: String): suspend (MutablePreferences) -> Unit = { prefs ->
    prefs[SessionStore.KEY_API_KEY] = value.trim()
}

/**
 * edit applies the lambda as one atomic update and returns the resulting Preferences.
 */
suspend fun saveApiKey(value:String) = SessionStore.store.edit(apiKeyEdit(value))

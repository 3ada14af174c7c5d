/*
 * Reads the theme mode once, falling back to "system" when none is stored.
 */
package com.melteno.sdupan.session

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

internal suspend fun readThemeMode(): String =
    SessionStore.store.data.map { it[SessionStore.KEY_THEME_MODE] ?: "system" }.first()

package com.melteno.sdupan.session

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * Yields "pillLg" (as SessionStore.radius does) when no radius is stored; first() reads one snapshot, not later updates.
 */
internal suspend fun readRadius() =
    SessionStore.store.data
        .map { it[SessionStore.KEY_RADIUS] ?: "pillLg" }
        .first()

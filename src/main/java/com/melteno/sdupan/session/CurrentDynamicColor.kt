/*
 * Reads the dynamic-color flag once, taking only the first snapshot of the session store.
 */
package com.melteno.sdupan.session

import com.melteno.sdupan.session.SessionStore.KEY_DYNAMIC_COLOR
import com.melteno.sdupan.session.SessionStore.store
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

internal suspend fun currentDynamicColor(): Boolean = store.data.map {
  // The flag is false when the key has never been written.
  it[KEY_DYNAMIC_COLOR] ?: false
}.first()

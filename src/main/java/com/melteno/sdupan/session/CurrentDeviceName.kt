/*
 * Reads the saved device name once, taking only the first snapshot of the session store.
 */
package com.melteno.sdupan.session

import com.melteno.sdupan.session.SessionStore.KEY_DEVICE_NAME
import com.melteno.sdupan.session.SessionStore.store
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

internal suspend fun currentDeviceName(): String = store.data.map {
  // An unset key gives an empty string instead of null.
  it[KEY_DEVICE_NAME].orEmpty()
}.first()

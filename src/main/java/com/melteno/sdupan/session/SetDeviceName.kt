/*
 * Saves the device name to the session store, suspending until the edit completes.
 */
package com.melteno.sdupan.session

import androidx.datastore.preferences.core.edit
import com.melteno.sdupan.session.SessionStore.KEY_DEVICE_NAME
import com.melteno.sdupan.session.SessionStore.store

internal suspend fun setDeviceName(value: String) {
  store.edit {
    // Replaces any earlier value, which currentDeviceName then returns.
    it[KEY_DEVICE_NAME] = value
  }
}

/*
 * Persists a device ID into session preferences, trimmed, replacing any previous value.
 */
package com.melteno.sdupan.session

import androidx.datastore.preferences.core.edit

/** 保存设备 ID（去除首尾空白）。 */
internal suspend fun deviceIdSave(value: String) {
    SessionStore.store.edit { it[SessionStore.KEY_DEVICE_ID] = value.trim() }
}

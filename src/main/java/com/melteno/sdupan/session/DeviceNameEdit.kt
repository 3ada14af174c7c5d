/*
 * Writes the trimmed name into preferences the caller is already editing.
 */
package com.melteno.sdupan.session

import androidx.datastore.preferences.core.MutablePreferences

/** 保存设备名称（去除首尾空白）。 */
internal suspend fun MutablePreferences.deviceNameEdit(value: String) {
    this[SessionStore.KEY_DEVICE_NAME] = value.trim()
}

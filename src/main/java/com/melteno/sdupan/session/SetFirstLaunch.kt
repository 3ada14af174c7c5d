/*
 * Writes the first-launch flag into the same store that readFirstLaunch reads.
 */
package com.melteno.sdupan.session

import androidx.datastore.preferences.core.edit

/**
 * 设置是否首次启动并保存
 * @param value 是否首次启动
 */
suspend fun setFirstLaunch(value: Boolean) {
    SessionStore.store.edit { it[SessionStore.KEY_FIRST_LAUNCH] = value }
}

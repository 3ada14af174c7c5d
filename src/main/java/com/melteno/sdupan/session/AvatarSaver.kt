/*
 * Writes a single avatar string into SessionStore, overwriting any earlier value.
 */
package com.melteno.sdupan.session

import androidx.datastore.preferences.core.edit

/**
 * 单字段写入器。
 */
private class AvatarSaver(private val value: String) {
    suspend fun save() {
        SessionStore.store.edit { it[SessionStore.KEY_AVATAR] = value }
    }
}

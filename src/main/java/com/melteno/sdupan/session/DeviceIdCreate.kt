/*
 * Stores the given device ID verbatim, unlike deviceIdSave, which trims it.
 */
package com.melteno.sdupan.session

import androidx.datastore.preferences.core.edit

/** 写入生成的设备 ID。 */
internal suspend fun deviceIdCreate(generated: String) =
    SessionStore.store.edit {
        it[SessionStore.KEY_DEVICE_ID] = generated
    }

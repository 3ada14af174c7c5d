/*
 * Stores the given device name verbatim, unlike deviceNameEdit, which trims it.
 */
package com.melteno.sdupan.session

import androidx.datastore.preferences.core.edit

/** 写入生成的设备名称。 */
internal suspend fun deviceNameCreate(generated: String) =
    SessionStore.store.edit {
        it[SessionStore.KEY_DEVICE_NAME] = generated
    }

package com.melteno.sdupan.session

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/** 返回已保存的设备 ID，没有则为空串。 */
internal suspend fun deviceIdExisting(): String =
    SessionStore.store.data.map { it[SessionStore.KEY_DEVICE_ID].orEmpty() }.first()

/*
 * Reads the first-launch flag once from the preferences store; an unset key counts as true.
 */
package com.melteno.sdupan.session

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * 是否首次启动
 * @return 未保存时默认为 true
 */
suspend fun readFirstLaunch(): Boolean {
    return SessionStore.store.data.map { it[SessionStore.KEY_FIRST_LAUNCH] ?: true }.first()
}

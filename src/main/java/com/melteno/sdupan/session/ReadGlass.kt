package com.melteno.sdupan.session

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * 通过流获取磨砂观感值
 * @return 磨砂观感值，未保存时默认为 62（与 SessionStore.glass 一致）
 */
suspend fun readGlass(): Int {
    // Reads one snapshot only; later changes are not observed. Unset yields 62.
    return SessionStore.store.data.map { it[SessionStore.KEY_GLASS] ?: 62 }.first()
}

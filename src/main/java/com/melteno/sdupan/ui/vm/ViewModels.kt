package com.melteno.sdupan.ui.vm

import com.melteno.sdupan.data.model.DevHostStatus
import com.melteno.sdupan.data.model.DevPanel
import com.melteno.sdupan.data.model.HostDetail
import com.melteno.sdupan.data.model.PanelLogin

/** DevHostStatus -> HostDetail（只填状态相关字段，其余取默认值）。 */
internal fun DevHostStatus.toHostDetail() = HostDetail(
    orderId = orderId, hostUser = hostUser,
    state = state.toString(), stateText = stateText,
    openedAt = openedAt, expireAt = expireAt,
)

/** DevPanel -> PanelLogin（登录链接/方式/字段）。 */
internal fun DevPanel.toPanelLogin(): PanelLogin {
    // 每个字段的值取 JSON 文本并去掉两端引号；没有 fields 时给空 Map。
    val flat: Map<String, String> = fields?.entrySet()?.associate { (k, v) ->
        k to v.toString().trim('"')
    } ?: emptyMap()
    // For example {"user":"root","port":22} becomes user=root, port=22; escapes inside a string,
    // such as \", stay as written.
    return PanelLogin(loginUrl = loginUrl, method = method, fields = flat)
}

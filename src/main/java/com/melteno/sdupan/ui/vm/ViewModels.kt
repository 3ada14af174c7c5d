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
    // 每个字段取其值本身（字符串不带引号与转义，null 记为空串）；没有 fields 时给空 Map。
    val flat: Map<String, String> = fields?.entrySet()?.associate { (k, v) ->
        k to if (v.isJsonNull) "" else if (v.isJsonPrimitive) v.asString else v.toString()
    } ?: emptyMap()
    // For example {"user":"root","port":22} becomes user=root, port=22, and {"pass":"a\"b"}
    // becomes pass=a"b.
    return PanelLogin(loginUrl = loginUrl, method = method, fields = flat)
}

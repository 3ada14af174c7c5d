package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

/** 服务器列表数据 */
data class ServerListData(
    @SerializedName("list") val list: List<ServerLine> = emptyList()
)

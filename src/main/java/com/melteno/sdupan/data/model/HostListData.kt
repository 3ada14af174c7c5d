package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

/**
 * 主机列表数据
 */
data class HostListData(
    @SerializedName("list") val list: List<HostItem> = emptyList()
)

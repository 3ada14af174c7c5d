package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

/** 单个服务器 */
data class ServerLine(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("name") val name: String = "",
    @SerializedName("ip") val ip: String = ""
)

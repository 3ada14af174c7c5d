package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

/**
 * 首页面板统计
 */
data class HomeStats(
    @SerializedName("users") val users: Int = 0,
    @SerializedName("hosts") val hosts: Int = 0,
    @SerializedName("orders") val orders: Int = 0,
    @SerializedName("online") val online: Int = 0
)

package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

/** 服务器概览 */
data class ServerSummary(
    @SerializedName("total") val total: Int = 0,
    @SerializedName("online") val online: Int = 0,
    @SerializedName("cpu") val cpu: Double = 0.0,
    @SerializedName("mem") val mem: Double = 0.0,
    @SerializedName("up") val up: Double = 0.0,
    @SerializedName("down") val down: Double = 0.0
)

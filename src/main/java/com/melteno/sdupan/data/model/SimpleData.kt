package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

/** 简易信息响应 */
data class SimpleData(
    @SerializedName("password") val password: String = "",
    @SerializedName("points") val points: Int = 0,
    @SerializedName("balance") val balance: Double = 0.0,
    @SerializedName("id") val id: Int = 0
)

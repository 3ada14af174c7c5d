package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

/**
 * 订单信息
 */
data class DevOrder(
    val id: Int = 0,
    @SerializedName("product_name") val productName: String = "",
    val money: Double = 0.0,
    val state: Int = 0,
    @SerializedName("state_text") val stateText: String = "",
    @SerializedName("add_time") val addTime: String = ""
)

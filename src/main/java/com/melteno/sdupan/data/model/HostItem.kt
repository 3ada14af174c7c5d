package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

/**
 * 主机列表项
 */
data class HostItem(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("ordernumber") val orderNumber: String = "",
    @SerializedName("product_name") val productName: String = "",
    @SerializedName("user") val hostUser: String = "",
    @SerializedName("state") val state: String = "0",
    @SerializedName("state_text") val stateText: String = "",
    @SerializedName("opened_at") val openedAt: String = "",
    @SerializedName("expire_at") val expireAt: String = "",
    @SerializedName("days_left") val daysLeft: Int = 0
)

package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

/**
 * 完整主机详情
 */
data class HostDetail(
    @SerializedName("order_id") val orderId: Int = 0,
    @SerializedName("ordernumber") val orderNumber: String = "",
    @SerializedName("product_name") val productName: String = "",
    @SerializedName("host_user") val hostUser: String = "",
    @SerializedName("host_password") val hostPassword: String = "",
    @SerializedName("state") val state: String = "0",
    @SerializedName("state_text") val stateText: String = "",
    @SerializedName("opened_at") val openedAt: String = "",
    @SerializedName("expire_at") val expireAt: String = "",
    @SerializedName("expire_ts") val expireTs: Long = 0,
    @SerializedName("days_left") val daysLeft: Int = 0,
    @SerializedName("cycle") val cycle: String = "",
    @SerializedName("quota") val quota: QuotaInfo = QuotaInfo(),
    @SerializedName("connect") val connect: ConnectInfo = ConnectInfo(),
    @SerializedName("panel_type") val panelType: String = "",
    @SerializedName("resource") val resource: ResourceInfo = ResourceInfo()
)

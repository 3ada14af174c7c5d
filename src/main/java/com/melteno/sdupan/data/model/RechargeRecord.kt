package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

/** 充值记录 */
data class RechargeRecord(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("name") val name: String = "",
    @SerializedName("ordernumber") val orderNumber: String = "",
    @SerializedName("pay") val pay: String = "",
    @SerializedName("money") val money: Double = 0.0,
    @SerializedName("state") val state: String = "0",
    @SerializedName("state_text") val stateText: String = "",
    @SerializedName("time") val time: String = ""
)

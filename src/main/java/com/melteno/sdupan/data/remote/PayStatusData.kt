package com.melteno.sdupan.data.remote

import com.google.gson.annotations.SerializedName

/** 充值订单状态 */
data class PayStatusData(
    @SerializedName("paid") val paid: Boolean = false,
    @SerializedName("state_text") val stateText: String = "",
)

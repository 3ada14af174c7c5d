package com.melteno.sdupan.data.remote

import com.google.gson.annotations.SerializedName

/** 充值订单：支付页地址 */
data class PayCreateData(
    @SerializedName("pay_url") val payUrl: String = "",
)

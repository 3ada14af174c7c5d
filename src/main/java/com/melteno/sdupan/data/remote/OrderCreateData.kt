package com.melteno.sdupan.data.remote

import com.google.gson.annotations.SerializedName

/** 下单结果：扣款后的余额 */
data class OrderCreateData(
    @SerializedName("balance") val balance: Double = 0.0,
)

/*
 * Gson model of a created payment order: snake_case keys map to camelCase fields, and absent ones
 * default to empty or zero.
 */
package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

data class DevPayCreate(
    @SerializedName("pay_order_id") val payOrderId: String = "",
    val ordernumber: String = "",
    val money: Double = 0.0,
    @SerializedName("pay_url") val payUrl: String = "",
    @SerializedName("qr_code") val qrCode: String = "",
    val type: String = ""
)

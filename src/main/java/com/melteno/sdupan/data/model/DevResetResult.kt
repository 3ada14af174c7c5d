/*
 * Holds a reset result decoded by Gson: order_id maps to orderId, alongside the returned password.
 */
package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

data class DevResetResult(
    @SerializedName("order_id") val orderId: Int = 0,
    val password: String = "",
)

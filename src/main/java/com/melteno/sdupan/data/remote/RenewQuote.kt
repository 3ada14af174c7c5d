/*
 * Holds a renewal quote: order id, product name, money, cycle and renewal price, each read from
 * its snake_case JSON key.
 */
package com.melteno.sdupan.data.remote

import com.google.gson.annotations.SerializedName

data class RenewQuote(
    @SerializedName("order_id") val orderId: Int = 0,
    @SerializedName("product_name") val productName: String = "",
    @SerializedName("money") val money: Double = 0.0,
    @SerializedName("cycle") val cycle: String = "",
    @SerializedName("renew_price") val renewPrice: Double = 0.0
)

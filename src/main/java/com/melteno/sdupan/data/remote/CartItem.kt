/*
 * Gson maps each cart entry from JSON; snake_case keys become camelCase properties, and both
 * amounts stay strings defaulting to "0".
 */
package com.melteno.sdupan.data.remote

import com.google.gson.annotations.SerializedName

data class CartItem(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("cartid") val cartId: Int = 0,
    @SerializedName("product_name") val productName: String = "",
    @SerializedName("product_money") val productMoney: String = "0",
    @SerializedName("money") val money: String = "0",
    @SerializedName("cycle") val cycle: String = "",
)

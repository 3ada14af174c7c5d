/*
 * Holds a sellable order decoded by Gson, with product_name and expire_at mapped to camelCase
 * properties.
 */
package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

/**
 * expireAt is kept as the raw string.
 */
data class DevSellableOrder(
    val id: Int = 0,
    @SerializedName("product_name") val productName: String = "",
    @SerializedName("expire_at") val expireAt: String = "",
)

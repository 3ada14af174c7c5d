/*
 * Wraps a cart response: a CartItem list plus a numeric total.
 */
package com.melteno.sdupan.data.remote

import com.google.gson.annotations.SerializedName

data class CartListData(
    @SerializedName("list") val list: List<CartItem> = emptyList(),
    @SerializedName("total") val total: Double = 0.0,
)

/*
 * Transfer order entry parsed from JSON, pairing its order id and price with product and seller
 * contact details, and giving every field a default.
 */
package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

data class DevTransferItem(
    val id: Int = 0,
    @SerializedName("order_id") val orderId: Int = 0,
    val price: Double = 0.0,
    @SerializedName("host_user") val hostUser: String = "",
    val atime: String = "",
    val ztime: String = "",
    @SerializedName("product_name") val productName: String = "",
    @SerializedName("seller_name") val sellerName: String = "",
    @SerializedName("seller_qq") val sellerQq: String = "",
    @SerializedName("contact_info") val contactInfo: String = "",
    @SerializedName("status_text") val statusText: String = ""
)

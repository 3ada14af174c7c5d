/*
 * Gson model of a seller's contact details; snake_case JSON keys map to camelCase properties.
 */
package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

data class DevSellerContact(
    @SerializedName("seller_name") val sellerName: String = "",
    @SerializedName("seller_qq") val sellerQq: String = "",
    @SerializedName("contact_info") val contactInfo: String = ""
)

/*
 * Carries one transfer listing parsed by Gson, binding each snake_case JSON key to a Kotlin
 * property one to one.
 */
package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

/**
 * All parameters have defaults, so a no-argument constructor exists and keys missing from the JSON
 * leave zero or empty values.
 */
data class TransferItem(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("order_id") val orderId: Int = 0,
    @SerializedName("product_name") val productName: String = "",
    @SerializedName("price") val price: Double = 0.0,
    @SerializedName("original_price") val originalPrice: Double = 0.0,
    @SerializedName("days_left") val daysLeft: Int = 0,
    @SerializedName("region") val region: String = "",
    @SerializedName("contact") val contact: String = "",
    @SerializedName("status") val status: Int = 0,
    @SerializedName("status_text") val statusText: String = "",
    @SerializedName("created_at") val createdAt: String = "",
    @SerializedName("reject_reason") val rejectReason: String = ""
)

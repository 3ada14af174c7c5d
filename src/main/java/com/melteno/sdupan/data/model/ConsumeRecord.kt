/*
 * Describes one consume record decoded by Gson; the JSON key ordernumber maps to orderNumber.
 */
package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

/**
 * State defaults to "1" with its fixed label in stateText; time is kept as a raw string.
 */
data class ConsumeRecord(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("ordernumber") val orderNumber: String = "",
    @SerializedName("type") val type: String = "",
    @SerializedName("desc") val desc: String = "",
    @SerializedName("money") val money: Double = 0.0,
    @SerializedName("state") val state: String = "1",
    @SerializedName("state_text") val stateText: String = "已支付",
    @SerializedName("time") val time: String = ""
)

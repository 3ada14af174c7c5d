/*
 * Host status parsed from JSON, with its times kept as strings.
 */
package com.melteno.sdupan.data.model

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * panel is kept as a raw JsonObject with no fixed fields, and it stays null when the key is
 * absent.
 */
data class DevHostStatus(
    @SerializedName("order_id") val orderId: Int = 0,
    @SerializedName("host_user") val hostUser: String = "",
    val state: Int = 0,
    @SerializedName("state_text") val stateText: String = "",
    @SerializedName("opened_at") val openedAt: String = "",
    @SerializedName("expire_at") val expireAt: String = "",
    val panel: JsonObject? = null
)

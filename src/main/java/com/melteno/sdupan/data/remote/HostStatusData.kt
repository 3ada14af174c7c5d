/*
 * Holds a host's status as returned by the API, with Gson filling each field from its JSON key.
 */
package com.melteno.sdupan.data.remote

import com.google.gson.annotations.SerializedName

data class HostStatusData(
    @SerializedName("order_id")     val orderId: Int = 0,
    @SerializedName("host_user")    val hostUser: String = "",
    @SerializedName("state")        val state: String = "0",
    @SerializedName("state_text")   val stateText: String = "",
    @SerializedName("expire_at")    val expireAt: String = "",
    @SerializedName("days_left")    val daysLeft: Int = 0,
    @SerializedName("panel")        val panel: Map<String, Any>? = null
)

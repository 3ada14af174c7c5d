/*
 * Payment status read from JSON; if absent, state defaults to the string "0" and paid to false.
 */
package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

data class DevPayStatus(
    val state: String = "0",
    @SerializedName("state_text") val stateText: String = "",
    val paid: Boolean = false,
    @SerializedName("paid_time") val paidTime: String = ""
)

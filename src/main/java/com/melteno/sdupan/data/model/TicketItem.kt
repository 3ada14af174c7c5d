/*
 * Describes one ticket entry that Gson deserializes.
 */
package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

/**
 * The state field is a string that defaults to "0", and stateText is a separate string field.
 */
data class TicketItem(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("title") val title: String = "",
    @SerializedName("state") val state: String = "0",
    @SerializedName("state_text") val stateText: String = "",
    @SerializedName("time") val time: String = ""
)

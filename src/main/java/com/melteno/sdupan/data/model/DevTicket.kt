/*
 * Ticket record whose content is kept as a raw JsonElement, null when absent.
 */
package com.melteno.sdupan.data.model

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

data class DevTicket(
    val id: Int = 0,
    val title: String = "",
    val content: JsonElement? = null,
    val state: Int = 0,
    @SerializedName("state_text") val stateText: String = "",
    @SerializedName("add_time") val addTime: String = "",
    @SerializedName("update_time") val updateTime: String = ""
) {
    /**
     * Open only when state equals 1, so the default 0 reads as not open.
     */
    val isOpen: Boolean get() = state == 1
}

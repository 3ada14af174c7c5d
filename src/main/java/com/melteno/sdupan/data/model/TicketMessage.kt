/*
 * Holds one ticket message, and its properties have no SerializedName annotations.
 */
package com.melteno.sdupan.data.model

data class TicketMessage(
    val content: String = "",
    val time: String = "",
    val who: String = "",
    val fromAdmin: Boolean = false
)

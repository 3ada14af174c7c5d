/*
 * Pairs a total count from the JSON with a list of TicketItem entries, and total is not derived
 * from the list's size.
 */
package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

data class TicketListData(
    @SerializedName("total") val total: Int = 0,
    @SerializedName("list") val list: List<TicketItem> = emptyList()
)

/*
 * Gson maps one page of announcement briefs and the overall count from the "total" and "list"
 * keys.
 */
package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

data class AnnouncementListData(
    @SerializedName("total") val total: Int = 0,
    @SerializedName("list") val list: List<AnnouncementBrief> = emptyList()
)

package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

/** 公告详情 */
data class AnnouncementDetail(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("title") val title: String = "",
    @SerializedName("content") val content: String = "",
    @SerializedName("create_time") val createdAt: String = ""
)

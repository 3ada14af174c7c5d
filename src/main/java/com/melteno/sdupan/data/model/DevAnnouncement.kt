package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

/** 公告（content 可能含 HTML） */
data class DevAnnouncement(
    val id: Int = 0,
    val title: String = "",
    val content: String = "",
    @SerializedName("add_time") val addTime: String = ""
)

package com.melteno.sdupan.data.remote

import com.google.gson.annotations.SerializedName

/** 网站介绍 */
data class StartedData(
    @SerializedName("title") val title: String = "",
    @SerializedName("content") val content: String = "",
)

package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

/** 首页站点信息：站名、标语、副标题 */
data class HomeSiteBrief(
    @SerializedName("name") val name: String = "",
    @SerializedName("slogan") val slogan: String = "",
    @SerializedName("sub") val sub: String = ""
)

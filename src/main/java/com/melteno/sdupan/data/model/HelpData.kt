package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

/** 帮助中心：联系渠道与常见问题 */
data class HelpData(
    @SerializedName("channels") val channels: List<HelpChannel> = emptyList(),
    @SerializedName("faq") val faq: List<HelpFaq> = emptyList()
)

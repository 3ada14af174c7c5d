package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

/** 联系渠道；action 为 ticket 时打开工单，其余复制 value */
data class HelpChannel(
    @SerializedName("title") val title: String = "",
    @SerializedName("desc") val desc: String = "",
    @SerializedName("value") val value: String = "",
    @SerializedName("action") val action: String = "",
    @SerializedName("icon") val icon: String = ""
)

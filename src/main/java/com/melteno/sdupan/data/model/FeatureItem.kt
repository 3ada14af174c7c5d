package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

/** 服务特性：icon 为 bolt / shield / expand 等图标键 */
data class FeatureItem(
    @SerializedName("icon") val icon: String = "",
    @SerializedName("title") val title: String = "",
    @SerializedName("desc") val desc: String = ""
)

package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

/** 常见问题：问与答 */
data class HelpFaq(
    @SerializedName("q") val q: String = "",
    @SerializedName("a") val a: String = ""
)

package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

// --- Rank ---
data class RankItem(
    @SerializedName("rank") val rank: Int = 0,
    @SerializedName("userid") val userId: Int = 0,
    @SerializedName("name") val name: String = "",
    @SerializedName("score") val score: Int = 0,
    @SerializedName("value") val value: Double = 0.0,
    @SerializedName("unit") val unit: String = "",
    @SerializedName("avatar") val avatar: String = ""
)

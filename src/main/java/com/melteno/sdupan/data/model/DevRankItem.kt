/*
 * Holds one ranking entry decoded by Gson, with the JSON key userid mapped to userId.
 */
package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

/**
 * score is a number while value is kept as text.
 */
data class DevRankItem(
    val rank: Int = 0,
    @SerializedName("userid") val userId: Int = 0,
    val username: String = "",
    val nickname: String = "",
    val avatar: String = "",
    val score: Double = 0.0,
    val value: String = "",
)

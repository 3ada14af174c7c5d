package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

/**
 * API Key 信息
 */
data class DevKey(
    val id: Int = 0,
    val name: String = "",
    @SerializedName("api_key") val apiKey: String = "",
    val status: Int = 1,
    @SerializedName("created_at") val createdAt: String = ""
)

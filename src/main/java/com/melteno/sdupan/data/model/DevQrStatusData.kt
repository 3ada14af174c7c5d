/*
 * Holds a QR status payload decoded by Gson, with api_key, api_secret and userid mapped onto
 * camelCase properties.
 */
package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

/**
 * Any key missing from the JSON keeps these defaults.
 */
data class DevQrStatusData(
    val status: String = "",
    @SerializedName("api_key") val apiKey: String = "",
    @SerializedName("api_secret") val apiSecret: String = "",
    val permanent: Boolean = false,
    @SerializedName("userid") val userId: Int = 0,
    val username: String = "",
    val nickname: String = "",
    val balance: Double = 0.0,
    val points: Int = 0,
)

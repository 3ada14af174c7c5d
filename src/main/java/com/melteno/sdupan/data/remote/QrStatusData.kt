/*
 * Carries a QR status reply: a status string, an API key and secret, a permanent flag, and the
 * account's id, names, balance and points.
 */
package com.melteno.sdupan.data.remote

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so any key missing from the JSON keeps its empty string, zero or
 * false.
 */
data class QrStatusData(
    @SerializedName("status") val status: String = "",
    @SerializedName("api_key") val apiKey: String = "",
    @SerializedName("api_secret") val apiSecret: String = "",
    @SerializedName("permanent") val permanent: Boolean = false,
    @SerializedName("userid") val userId: Int = 0,
    @SerializedName("username") val username: String = "",
    @SerializedName("nickname") val nickname: String = "",
    @SerializedName("balance") val balance: Double = 0.0,
    @SerializedName("points") val points: Int = 0
)

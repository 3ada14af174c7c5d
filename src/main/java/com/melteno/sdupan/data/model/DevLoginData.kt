/*
 * Holds the login response data that Gson fills from JSON; any key missing from the response keeps
 * its default here.
 */
package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

data class DevLoginData(
    @SerializedName("api_key") val apiKey: String = "",
    @SerializedName("api_secret") val apiSecret: String = "",
    @SerializedName("userid") val userId: Int = 0,
    val username: String = "",
    val nickname: String = "",
    val email: String = "",
    val balance: Double = 0.0,
    val points: Int = 0
)

/*
 * App settings parsed from JSON; a missing "register_open" leaves registration treated as open.
 */
package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

data class AppMeta(
    @SerializedName("version") val version: String = "1.0.0",
    @SerializedName("api_base") val apiBase: String = "",
    @SerializedName("register_open") val registerOpen: Boolean = true
)

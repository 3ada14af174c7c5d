/*
 * Describes a panel login target; method falls back to GET and fields stays null when the response
 * omits them.
 */
package com.melteno.sdupan.data.model

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

data class DevPanel(
    @SerializedName("panel_type") val panelType: String = "",
    @SerializedName("login_url") val loginUrl: String = "",
    val method: String = "GET",
    val fields: JsonObject? = null
)

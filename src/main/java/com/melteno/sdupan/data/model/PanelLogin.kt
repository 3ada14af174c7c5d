/*
 * Gson-mapped login description holding a target URL, an HTTP method that defaults to GET, and
 * named form fields.
 */
package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

data class PanelLogin(
    @SerializedName("login_url") val loginUrl: String = "",
    @SerializedName("method") val method: String = "GET",
    @SerializedName("fields") val fields: Map<String, String> = emptyMap()
)

/*
 * Gson-mapped description of one endpoint: its HTTP method (GET by default), path and description.
 */
package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

data class DevDocItem(
    @SerializedName("method") val method: String = "GET",
    @SerializedName("path") val path: String = "",
    @SerializedName("desc") val desc: String = ""
)

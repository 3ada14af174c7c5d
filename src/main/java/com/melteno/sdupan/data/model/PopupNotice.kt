/*
 * Gson-mapped popup notice with a title and content, disabled when "enabled" is missing.
 */
package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

data class PopupNotice(
    @SerializedName("enabled") val enabled: Boolean = false,
    @SerializedName("title") val title: String = "",
    @SerializedName("content") val content: String = ""
)

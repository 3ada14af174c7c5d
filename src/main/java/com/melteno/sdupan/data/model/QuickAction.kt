/*
 * Maps a JSON object with key, title and icon strings, each empty when missing.
 */
package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

data class QuickAction(
    @SerializedName("key") val key: String = "",
    @SerializedName("title") val title: String = "",
    @SerializedName("icon") val icon: String = ""
)

/*
 * One Gson-mapped points history entry with a type, a points amount, content text and a time kept
 * as a raw string.
 */
package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

data class PointsLogItem(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("type") val type: String = "",
    @SerializedName("points") val points: Int = 0,
    @SerializedName("content") val content: String = "",
    @SerializedName("time") val time: String = ""
)

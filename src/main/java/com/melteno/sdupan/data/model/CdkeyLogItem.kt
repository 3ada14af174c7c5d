/*
 * One cdkey log entry with its points, money and time; "state_text" falls back to "成功" when the
 * server omits it.
 */
package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

data class CdkeyLogItem(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("points") val points: Int = 0,
    @SerializedName("money") val money: Double = 0.0,
    @SerializedName("time") val time: String = "",
    @SerializedName("state_text") val stateText: String = "成功"
)

/*
 * Gson wrapper that holds PointsLogItem entries read from the JSON "list" key, empty by default.
 */
package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

data class PointsLogData(
    @SerializedName("list") val list: List<PointsLogItem> = emptyList()
)

package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

/** 资源用量 */
data class ResourceInfo(
    @SerializedName("space_used") val spaceUsed: Double = 0.0,
    @SerializedName("space_total") val spaceTotal: Double = 0.0,
    @SerializedName("database_used") val databaseUsed: Double = 0.0,
    @SerializedName("database_total") val databaseTotal: Double = 0.0,
    @SerializedName("traffic_used") val trafficUsed: Double = 0.0,
    @SerializedName("traffic_total") val trafficTotal: Double = 0.0,
    @SerializedName("updated_at") val updatedAt: String = ""
)

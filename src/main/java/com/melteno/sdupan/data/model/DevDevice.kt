package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

/** 已登录设备 */
data class DevDevice(
    val id: Int = 0,
    @SerializedName("device_id") val deviceId: String = "",
    @SerializedName("device_name") val deviceName: String = "",
    val ip: String = "",
    val status: Int = 1,
    @SerializedName("is_current") val isCurrent: Int = 0,
    @SerializedName("last_active") val lastActive: String = ""
)

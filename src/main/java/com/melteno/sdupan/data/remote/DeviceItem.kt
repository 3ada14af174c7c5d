/*
 * Holds one device entry from the API, filled by Gson from snake_case JSON keys. Every field has a
 * default, so absent keys keep those defaults.
 */
package com.melteno.sdupan.data.remote

import com.google.gson.annotations.SerializedName

data class DeviceItem(
    @SerializedName("id")             val id: Int = 0,
    @SerializedName("device_id")      val deviceId: String = "",
    @SerializedName("device_name")    val deviceName: String = "",
    @SerializedName("os")             val os: String = "",
    @SerializedName("ip")             val ip: String = "",
    @SerializedName("region")         val region: String = "",
    @SerializedName("status")         val status: Int = 1,
    @SerializedName("status_text")    val statusText: String = "",
    @SerializedName("is_current")     val isCurrent: Int = 0,
    @SerializedName("last_active")    val lastActive: String = "",
    @SerializedName("time")           val time: String = ""
)

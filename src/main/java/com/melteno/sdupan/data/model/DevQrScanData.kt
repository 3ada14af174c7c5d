/*
 * QR scan payload; the scan_secret and device_id JSON keys map to camelCase fields, defaulting to
 * empty.
 */
package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

data class DevQrScanData(
    val token: String = "",
    @SerializedName("scan_secret") val scanSecret: String = "",
    @SerializedName("device_id") val deviceId: String = ""
)

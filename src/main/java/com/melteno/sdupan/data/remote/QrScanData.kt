/*
 * Holds the token, scan secret and device id, each mapped by Gson from its JSON key.
 */
package com.melteno.sdupan.data.remote

import com.google.gson.annotations.SerializedName

data class QrScanData(
    @SerializedName("token") val token: String = "",
    @SerializedName("scan_secret") val scanSecret: String = "",
    @SerializedName("device_id") val deviceId: String = ""
)

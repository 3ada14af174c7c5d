/*
 * Server connection details held as strings, so "ftp_port" stays text; missing keys become empty
 * strings.
 */
package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

data class ConnectInfo(
    @SerializedName("ftp_host") val ftpHost: String = "",
    @SerializedName("ftp_port") val ftpPort: String = "",
    @SerializedName("db_host") val dbHost: String = "",
    @SerializedName("php") val php: String = "",
    @SerializedName("ip") val ip: String = ""
)

/*
 * Wraps a server status reply: a summary, a list of ServerStatusItem entries and a ts number.
 */
package com.melteno.sdupan.data.remote

import com.google.gson.annotations.SerializedName
import com.melteno.sdupan.data.model.ServerSummary

data class ServerStatusData(
    @SerializedName("summary") val summary: ServerSummary = ServerSummary(),
    @SerializedName("list") val list: List<ServerStatusItem> = emptyList(),
    @SerializedName("ts") val ts: Long = 0L
)

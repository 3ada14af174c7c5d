/*
 * Wraps the "list" array of cdkey log entries, which stays empty when absent.
 */
package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

data class CdkeyLogData(
    @SerializedName("list") val list: List<CdkeyLogItem> = emptyList()
)

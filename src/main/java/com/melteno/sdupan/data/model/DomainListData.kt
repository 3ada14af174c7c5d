/*
 * Gson wrapper holding domain entries under the JSON key list, empty when absent.
 */
package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

data class DomainListData(
    @SerializedName("list") val list: List<DomainItem> = emptyList()
)

/*
 * A data center's name, region, status label and online flag; absent keys default to online.
 */
package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

data class DataCenter(
    @SerializedName("name") val name: String = "",
    @SerializedName("region") val region: String = "",
    @SerializedName("status") val status: String = "运行正常",
    @SerializedName("online") val online: Boolean = true
)

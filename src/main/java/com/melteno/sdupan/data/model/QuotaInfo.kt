/*
 * Quota amounts for space, database, traffic and domain, kept as strings that default to "0".
 */
package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

data class QuotaInfo(
    @SerializedName("space") val space: String = "0",
    @SerializedName("database") val database: String = "0",
    @SerializedName("traffic") val traffic: String = "0",
    @SerializedName("domain") val domain: String = "0"
)

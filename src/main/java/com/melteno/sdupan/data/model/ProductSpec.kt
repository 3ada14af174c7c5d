/*
 * Describes the spec held by Product as five strings, each read from its own JSON key and left
 * empty when absent.
 */
package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

data class ProductSpec(
    @SerializedName("space") val space: String = "",
    @SerializedName("database") val database: String = "",
    @SerializedName("traffic") val traffic: String = "",
    @SerializedName("domain") val domain: String = "",
    @SerializedName("php") val php: String = ""
)

/*
 * Gson-mapped domain entry: price, registrar, a numeric status paired with its display text, and
 * create_time kept as an unparsed string.
 */
package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

/**
 * Keys absent from the JSON fall back to zero or empty values.
 */
data class DomainItem(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("domain") val domain: String = "",
    @SerializedName("price") val price: Double = 0.0,
    @SerializedName("registrar") val registrar: String = "",
    @SerializedName("description") val description: String = "",
    @SerializedName("status") val status: Int = 0,
    @SerializedName("status_text") val statusText: String = "",
    @SerializedName("create_time") val createTime: String = ""
)

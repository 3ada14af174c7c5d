/*
 * Gson-mapped domain listing entry; the userid, status_text and add_time keys map to camel-case
 * fields, and missing keys keep the defaults.
 */
package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

data class DevDomainItem(
    val id: Int = 0,
    val domain: String = "",
    val price: Double = 0.0,
    val description: String = "",
    @SerializedName("userid") val userId: Int = 0,
    val status: Int = 0,
    @SerializedName("status_text") val statusText: String = "",
    @SerializedName("add_time") val addTime: String = ""
)

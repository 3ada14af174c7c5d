/*
 * Holds one domain record row from the API. Gson maps each snake_case key onto a field, and ttl
 * and status are integers that default to 0.
 */
package com.melteno.sdupan.data.remote

import com.google.gson.annotations.SerializedName

data class DomainRecordItem(
    @SerializedName("id")     val id: Int = 0,
    @SerializedName("name")   val name: String = "",
    @SerializedName("type")   val type: String = "",
    @SerializedName("value")  val value: String = "",
    @SerializedName("line")   val line: String = "",
    @SerializedName("ttl")    val ttl: Int = 0,
    @SerializedName("status") val status: Int = 0
)

/*
 * Host summary from JSON; the product_name, state_text and expire_at keys map to camel-case
 * properties, and the others match by name.
 */
package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

data class DevHost(
    val id: Int = 0,
    val user: String = "",
    @SerializedName("product_name") val productName: String = "",
    val state: Int = 0,
    @SerializedName("state_text") val stateText: String = "",
    @SerializedName("expire_at") val expireAt: String = ""
)

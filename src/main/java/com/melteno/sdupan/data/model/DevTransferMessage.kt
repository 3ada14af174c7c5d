/*
 * Message record carrying the sender's id and name and the text, parsed from JSON.
 */
package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

data class DevTransferMessage(
    val id: Int = 0,
    val content: String = "",
    val time: String = "",
    @SerializedName("userid") val userId: Int = 0,
    @SerializedName("username") val userName: String = "",
    @SerializedName("is_self") val isSelf: Int = 0
)

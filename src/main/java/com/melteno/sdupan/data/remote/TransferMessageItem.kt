package com.melteno.sdupan.data.remote

import com.google.gson.annotations.SerializedName

/** 转让留言 */
data class TransferMessageItem(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("content") val content: String = "",
    @SerializedName("time") val time: String = "",
    @SerializedName("username") val username: String = "",
    @SerializedName("is_self") val isSelf: Int = 0,
)

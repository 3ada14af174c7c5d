package com.melteno.sdupan.data.remote

import com.google.gson.annotations.SerializedName

/** 未读留言数 */
data class TransferUnreadData(
    @SerializedName("count") val count: Int = 0,
)

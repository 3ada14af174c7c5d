package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

/** 邀请的用户 */
data class AffListData(
    @SerializedName("total") val total: Int = 0,
    @SerializedName("list") val list: List<UserInfo> = emptyList()
)

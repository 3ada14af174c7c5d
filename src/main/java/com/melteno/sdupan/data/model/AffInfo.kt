package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

/** 推广信息 */
data class AffInfo(
    @SerializedName("aff_code") val affCode: String = "",
    @SerializedName("aff_url") val affUrl: String = "",
    @SerializedName("affmoney") val affMoney: Double = 0.0,
    @SerializedName("affwithdrawal") val affWithdrawal: Double = 0.0,
    @SerializedName("invite_count") val inviteCount: Int = 0
)

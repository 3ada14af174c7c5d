package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

/** 抽奖结果 */
data class LotteryResult(
    @SerializedName("name")    val name:    String = "",
    @SerializedName("type")    val type:    String = "none",
    @SerializedName("points")  val points:  Int    = 0,
    @SerializedName("balance") val balance: Double  = 0.0,
    @SerializedName("remain")  val remain:  Int    = 0
)

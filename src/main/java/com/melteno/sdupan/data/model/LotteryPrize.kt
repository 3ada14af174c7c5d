package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

/** 抽奖单个奖品 */
data class LotteryPrize(
    @SerializedName("id")    val id:    Int    = 0,
    @SerializedName("name")  val name:  String = "",
    @SerializedName("type")  val type:  String = "none",
    @SerializedName("icon")  val icon:  String = "",
    @SerializedName("stock") val stock: Int    = -1
)

package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

/** 抽奖配置 */
data class LotteryConfig(
    @SerializedName("enabled")       val enabled:       Boolean  = true,
    @SerializedName("need_realname") val needRealname:  Boolean  = false,
    @SerializedName("daily_times")   val dailyTimes:    Int      = 1,
    @SerializedName("today_draws")   val todayDraws:    Int      = 0,
    @SerializedName("remain")        val remain:        Int      = 1,
    @SerializedName("notice")        val notice:        String   = "",
    @SerializedName("prizes")        val prizes:        List<LotteryPrize> = emptyList()
)

package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

/** 活动页：抽奖配置、答题列表、答题排行 */
data class ActivityData(
    @SerializedName("lottery") val lottery: LotteryConfig = LotteryConfig(),
    @SerializedName("quiz") val quiz: QuizListData = QuizListData(),
    @SerializedName("rank") val rank: List<RankItem> = emptyList()
)

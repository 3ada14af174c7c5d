package com.melteno.sdupan.data.model

/** 签到结果：本次所得积分与当前总积分 */
data class DevCheckin(
    val points: Int = 0,
    val total: Int = 0
)

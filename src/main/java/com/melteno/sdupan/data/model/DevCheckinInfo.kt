package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

/** 签到状态 */
data class DevCheckinInfo(
    val points: Int = 0,
    @SerializedName("checked_in") val checkedIn: Boolean = false,
    @SerializedName("streak_days") val streakDays: Int = 0
)

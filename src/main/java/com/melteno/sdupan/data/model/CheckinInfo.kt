/*
 * Check-in state: points, a checked-in flag, the streak days and a range text, defaulting to zero,
 * false or empty.
 */
package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

data class CheckinInfo(
    @SerializedName("points") val points: Int = 0,
    @SerializedName("checked_in") val checkedIn: Boolean = false,
    @SerializedName("streak_days") val streakDays: Int = 0,
    @SerializedName("range") val range: String = ""
)

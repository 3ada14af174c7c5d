/*
 * Holds one quiz as parsed by Gson: the quiz's settings together with the current user's passed,
 * total and rate figures.
 */
package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so a JSON key that is absent leaves 0, empty text, or 1 for
 * dailyLimit.
 */
data class QuizItem(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("name") val name: String = "",
    @SerializedName("question_count") val questionCount: Int = 0,
    @SerializedName("pass_count") val passCount: Int = 0,
    @SerializedName("prize_points") val prizePoints: Int = 0,
    @SerializedName("daily_limit") val dailyLimit: Int = 1,
    @SerializedName("my_passed") val myPassed: Int = 0,
    @SerializedName("my_total") val myTotal: Int = 0,
    @SerializedName("my_rate") val myRate: Double = 0.0
)

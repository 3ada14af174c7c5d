/*
 * Wraps the quiz array from the JSON "list" key, which defaults to an empty list.
 */
package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

data class QuizListData(
    @SerializedName("list") val list: List<QuizItem> = emptyList()
)

/*
 * Ranking payload that names its type ("points" by default) and holds a list that is empty by
 * default.
 */
package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

data class RankListData(
    @SerializedName("type") val type: String = "points",
    @SerializedName("list") val list: List<RankItem> = emptyList()
)

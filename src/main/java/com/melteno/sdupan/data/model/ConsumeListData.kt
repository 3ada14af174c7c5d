/*
 * One page of consume records with its total and paging values; missing keys default to page 1,
 * limit 20 and an empty list.
 */
package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

data class ConsumeListData(
    @SerializedName("total") val total: Int = 0,
    @SerializedName("page") val page: Int = 1,
    @SerializedName("limit") val limit: Int = 20,
    @SerializedName("list") val list: List<ConsumeRecord> = emptyList()
)

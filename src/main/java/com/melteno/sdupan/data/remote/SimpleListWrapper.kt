package com.melteno.sdupan.data.remote

import com.google.gson.annotations.SerializedName

/** 只有 list 的数据体 */
data class SimpleListWrapper<T>(
    @SerializedName("list") val list: List<T> = emptyList(),
)

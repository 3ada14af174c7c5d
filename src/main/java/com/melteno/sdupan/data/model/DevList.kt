package com.melteno.sdupan.data.model

/**
 * 分页列表响应
 */
data class DevList<T>(
    val total: Int = 0,
    val page: Int = 1,
    val limit: Int = 20,
    val list: List<T> = emptyList()
)

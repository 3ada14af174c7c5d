package com.melteno.sdupan.data.model

/** 购物车：商品与合计金额 */
data class DevCartList(
    val list: List<DevProduct> = emptyList(),
    val total: Double = 0.0
)

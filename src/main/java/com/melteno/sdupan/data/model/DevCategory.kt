package com.melteno.sdupan.data.model

/** 商品分类 */
data class DevCategory(
    val id: Int = 0,
    val name: String = "",
    val products: List<DevProduct> = emptyList()
)

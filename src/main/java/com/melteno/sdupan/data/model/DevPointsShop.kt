/*
 * Pairs an integer points count with DevShopProduct items; the list defaults to empty.
 */
package com.melteno.sdupan.data.model

data class DevPointsShop(
    val points: Int = 0,
    val products: List<DevShopProduct> = emptyList()
)

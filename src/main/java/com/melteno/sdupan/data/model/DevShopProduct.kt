/*
 * Shop product record whose property names double as JSON keys, with numbers defaulting to zero.
 */
package com.melteno.sdupan.data.model

data class DevShopProduct(
    val id: Int = 0,
    val name: String = "",
    val points: Int = 0,
    val stock: Int = 0
)

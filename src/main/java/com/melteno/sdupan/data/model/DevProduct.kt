/*
 * Product record whose money is a Double; every field defaults to empty or zero.
 */
package com.melteno.sdupan.data.model

data class DevProduct(
    val id: Int = 0,
    val name: String = "",
    val money: Double = 0.0,
    val cycle: String = "",
    val desc: String = ""
)

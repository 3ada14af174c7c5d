/*
 * Payment way entry with an integer id and a name, both defaulting when absent.
 */
package com.melteno.sdupan.data.model

data class DevPayWay(
    val id: Int = 0,
    val name: String = ""
)

/*
 * Wraps a list of DevCategory in one object, defaulting to an empty list.
 */
package com.melteno.sdupan.data.model

data class DevProductList(
    val categories: List<DevCategory> = emptyList()
)

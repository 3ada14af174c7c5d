/*
 * Holds a list of domain items with a separate total count.
 */
package com.melteno.sdupan.data.model

data class DevDomainList(
    val total: Int = 0,
    val list: List<DevDomainItem> = emptyList()
)

/*
 * Record entry whose fields take JSON keys of the same names.
 */
package com.melteno.sdupan.data.model

data class DevDomainRecord(
    val id: Int = 0,
    val name: String = "",
    val type: String = "",
    val value: String = "",
    val line: String = "",
    val ttl: Int = 0,
    val status: Int = 0
)

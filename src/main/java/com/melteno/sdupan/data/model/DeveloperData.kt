/*
 * Gson-mapped developer payload of DevKey and DevDocItem lists plus a base string; absent keys
 * stay empty.
 */
package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

data class DeveloperData(
    @SerializedName("keys") val keys: List<DevKey> = emptyList(),
    @SerializedName("docs") val docs: List<DevDocItem> = emptyList(),
    @SerializedName("base") val base: String = ""
)

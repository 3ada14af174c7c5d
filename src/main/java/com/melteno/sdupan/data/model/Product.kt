/*
 * Carries one product parsed by Gson, each property bound to its JSON key by SerializedName.
 */
package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

/**
 * Absent JSON keys keep these defaults, such as cycle "1" and an empty ProductSpec.
 */
data class Product(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("name") val name: String = "",
    @SerializedName("money") val money: Double = 0.0,
    @SerializedName("cycle") val cycle: String = "1",
    @SerializedName("cycle_text") val cycleText: String = "",
    @SerializedName("renew") val renew: Double = 0.0,
    @SerializedName("inventory") val inventory: String = "",
    @SerializedName("content") val content: String = "",
    @SerializedName("spec") val spec: ProductSpec = ProductSpec()
)

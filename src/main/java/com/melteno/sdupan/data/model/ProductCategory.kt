/*
 * Groups products under one named category; a missing products key parses as an empty list.
 */
package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

data class ProductCategory(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("name") val name: String = "",
    @SerializedName("products") val products: List<Product> = emptyList()
)

/*
 * Wraps the categories JSON array, which becomes an empty list when the key is absent.
 */
package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

data class ProductListData(
    @SerializedName("categories") val categories: List<ProductCategory> = emptyList()
)

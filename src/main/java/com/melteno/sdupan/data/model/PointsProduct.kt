/*
 * Gson-mapped points-shop item carrying its cost in points, a numeric value, stock, description
 * and image URL text.
 */
package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

/**
 * When the JSON omits them, type falls back to "balance" and stock to -1.
 */
data class PointsProduct(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("name") val name: String = "",
    @SerializedName("type") val type: String = "balance",
    @SerializedName("points") val points: Int = 0,
    @SerializedName("value") val value: Double = 0.0,
    @SerializedName("stock") val stock: Int = -1,
    @SerializedName("description") val description: String = "",
    @SerializedName("image") val image: String = ""
)

/*
 * Gson-mapped shop payload pairing a points total with the list of PointsProduct offers.
 */
package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

data class PointsShopData(
    @SerializedName("points") val points: Int = 0,
    @SerializedName("products") val products: List<PointsProduct> = emptyList()
)

/*
 * Loads the points shop data from api.pointsShop, passing no arguments.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.PointsShopData
import com.melteno.sdupan.data.remote.ApiResponse

internal suspend fun Repository.pointsShop(): ApiResponse<PointsShopData> = api.pointsShop()

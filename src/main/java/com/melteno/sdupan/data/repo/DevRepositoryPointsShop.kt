/*
 * Loads the points shop data in one suspend call to DevRepository.api, returned unmodified.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.DevPointsShop
import com.melteno.sdupan.data.model.DevResponse

internal suspend fun pointsShop(): DevResponse<DevPointsShop> =
    DevRepository.api.pointsShop()

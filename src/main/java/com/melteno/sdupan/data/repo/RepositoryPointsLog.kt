/*
 * Loads the points log from api.pointsLog, returning its response directly.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.PointsLogData
import com.melteno.sdupan.data.remote.ApiResponse

internal suspend fun Repository.pointsLog(): ApiResponse<PointsLogData> = api.pointsLog()

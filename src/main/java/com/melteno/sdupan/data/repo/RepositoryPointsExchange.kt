/*
 * Passes productId to api.pointsExchange and returns its SimpleData response unchanged.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.SimpleData
import com.melteno.sdupan.data.remote.ApiResponse

internal suspend fun Repository.pointsExchange(productId: Int): ApiResponse<SimpleData> = api.pointsExchange(productId)

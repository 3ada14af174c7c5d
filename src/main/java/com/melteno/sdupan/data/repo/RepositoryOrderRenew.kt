/*
 * Passes orderId to api.orderRenew and returns its SimpleData response unchanged.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.SimpleData
import com.melteno.sdupan.data.remote.ApiResponse

internal suspend fun Repository.orderRenew(orderId: Int): ApiResponse<SimpleData> = api.orderRenew(orderId)

/*
 * Fetches one order's details by id, typed as HostItem, from api.orderDetail.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.HostItem
import com.melteno.sdupan.data.remote.ApiResponse

internal suspend fun Repository.orderDetail(id: Int): ApiResponse<HostItem> = api.orderDetail(id)

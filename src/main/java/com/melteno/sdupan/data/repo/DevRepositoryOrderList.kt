/*
 * Forwards page and limit to api.orderList in that order, returning its DevList<DevOrder> response
 * unchanged.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.DevList
import com.melteno.sdupan.data.model.DevOrder
import com.melteno.sdupan.data.model.DevResponse

suspend fun DevRepository.orderList(page: Int, limit: Int): DevResponse<DevList<DevOrder>> = api.orderList(page, limit)

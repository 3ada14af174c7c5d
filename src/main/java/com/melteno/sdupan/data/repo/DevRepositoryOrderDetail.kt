/*
 * Returns api.orderDetail's DevOrder response for the given id, unchanged.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.DevOrder
import com.melteno.sdupan.data.model.DevResponse

suspend fun DevRepository.orderDetail(id: Int): DevResponse<DevOrder> = api.orderDetail(id)

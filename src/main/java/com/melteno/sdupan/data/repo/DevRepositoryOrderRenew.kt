/*
 * Passes orderId and time straight to api.orderRenew, returning its response.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.DevResponse

suspend fun DevRepository.orderRenew(orderId: Int, time: Int): DevResponse<Any> = api.orderRenew(orderId, time)

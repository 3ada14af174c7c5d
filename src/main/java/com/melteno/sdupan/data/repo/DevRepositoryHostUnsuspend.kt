/*
 * Forwards hostUnsuspend(orderId) to api, returning its Any-typed response unchanged.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.DevResponse

suspend fun DevRepository.hostUnsuspend(orderId: Int): DevResponse<Any> = api.hostUnsuspend(orderId)

/*
 * Forwards hostSuspend(orderId) to api; its response payload is typed Any.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.DevResponse

suspend fun DevRepository.hostSuspend(orderId: Int): DevResponse<Any> = api.hostSuspend(orderId)

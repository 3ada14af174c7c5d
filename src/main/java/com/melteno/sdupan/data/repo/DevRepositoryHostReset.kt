/*
 * Adds hostReset to DevRepository, passing order id and password straight to api.hostReset.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.DevResetResult
import com.melteno.sdupan.data.model.DevResponse

suspend fun DevRepository.hostReset(orderId: Int, password: String): DevResponse<DevResetResult> = api.hostReset(orderId, password)

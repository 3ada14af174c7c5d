/*
 * Adds hostStatus to DevRepository, returning api.hostStatus's response for orderId and hostUser
 * unchanged.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.DevHostStatus
import com.melteno.sdupan.data.model.DevResponse

suspend fun DevRepository.hostStatus(orderId: Int, hostUser: String): DevResponse<DevHostStatus> = api.hostStatus(orderId, hostUser)

/*
 * Adds hostStatus to Repository, returning api's HostStatusData response for an order.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.remote.ApiResponse
import com.melteno.sdupan.data.remote.HostStatusData

suspend fun Repository.hostStatus(orderId: Int): ApiResponse<HostStatusData> =
    api.hostStatus(orderId)

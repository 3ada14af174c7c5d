/*
 * Adds hostDetail to Repository, delegating the order id to api unchanged.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.HostDetail
import com.melteno.sdupan.data.remote.ApiResponse

suspend fun Repository.hostDetail(orderId: Int): ApiResponse<HostDetail> =
    api.hostDetail(orderId)

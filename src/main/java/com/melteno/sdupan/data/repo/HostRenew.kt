/*
 * Adds hostRenew to Repository; the order id goes to api unchanged.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.SimpleData
import com.melteno.sdupan.data.remote.ApiResponse

suspend fun Repository.hostRenew(orderId: Int): ApiResponse<SimpleData> =
    api.hostRenew(orderId)

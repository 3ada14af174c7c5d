/*
 * Adds hostRenewQuote to Repository, returning api's RenewQuote response for an order.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.remote.ApiResponse
import com.melteno.sdupan.data.remote.RenewQuote

suspend fun Repository.hostRenewQuote(orderId: Int): ApiResponse<RenewQuote> =
    api.hostRenewQuote(orderId)

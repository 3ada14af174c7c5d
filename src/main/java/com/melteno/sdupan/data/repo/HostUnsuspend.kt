/*
 * Adds hostUnsuspend to Repository, returning api's Any-typed response without change.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.remote.ApiResponse

suspend fun Repository.hostUnsuspend(orderId: Int): ApiResponse<Any> = api.hostUnsuspend(orderId)

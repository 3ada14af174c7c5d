/*
 * Adds hostSuspend to Repository, returning api's Any-typed response unchanged.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.remote.ApiResponse

suspend fun Repository.hostSuspend(orderId: Int): ApiResponse<Any> = api.hostSuspend(orderId)

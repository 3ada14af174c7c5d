/*
 * Adds hostReset to Repository, passing order id and password to api unchanged.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.remote.ApiResponse
import com.melteno.sdupan.data.remote.PasswordData

suspend fun Repository.hostReset(orderId: Int, password: String): ApiResponse<PasswordData> =
    api.hostReset(orderId, password)

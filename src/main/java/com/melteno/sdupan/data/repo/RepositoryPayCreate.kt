/*
 * Passes the money amount to api.payCreate and returns its response unchanged.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.remote.ApiResponse
import com.melteno.sdupan.data.remote.PayCreateData

internal suspend fun Repository.payCreate(money: Double): ApiResponse<PayCreateData> = api.payCreate(money)

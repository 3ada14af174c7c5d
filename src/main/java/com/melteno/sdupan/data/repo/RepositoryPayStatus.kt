/*
 * Passes payId to api.payStatus and returns the PayStatusData response unchanged.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.remote.ApiResponse
import com.melteno.sdupan.data.remote.PayStatusData

internal suspend fun Repository.payStatus(payId: Int): ApiResponse<PayStatusData> = api.payStatus(payId)

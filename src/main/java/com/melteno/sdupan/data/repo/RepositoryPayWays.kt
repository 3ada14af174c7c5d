/*
 * Fetches the available payment ways from api.payWays with no arguments.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.PayWaysData
import com.melteno.sdupan.data.remote.ApiResponse

internal suspend fun Repository.payWays(): ApiResponse<PayWaysData> = api.payWays()

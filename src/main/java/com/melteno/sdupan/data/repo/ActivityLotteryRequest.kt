/*
 * Suspending wrapper that forwards to Repository.api.activityLottery() and returns its
 * LotteryResult response as is.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.LotteryResult
import com.melteno.sdupan.data.remote.ApiResponse

suspend fun activityLotteryRequest(): ApiResponse<LotteryResult> = Repository.api.activityLottery()

/*
 * Suspending wrapper that returns the RankListData response from Repository.api.activityQuizRank()
 * without extra processing.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.RankListData
import com.melteno.sdupan.data.remote.ApiResponse

suspend fun activityQuizRankRequest(): ApiResponse<RankListData> = Repository.api.activityQuizRank()

/*
 * Suspending wrapper that returns Repository.api.activityInfo()'s ActivityData response unchanged.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.ActivityData
import com.melteno.sdupan.data.remote.ApiResponse

suspend fun activityInfoRequest(): ApiResponse<ActivityData> = Repository.api.activityInfo()

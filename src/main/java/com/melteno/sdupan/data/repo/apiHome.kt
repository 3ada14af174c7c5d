/*
 * Returns ApiRouter.api.getHome's ApiResponse as is, adding no handling of its own.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.HomeData
import com.melteno.sdupan.data.remote.ApiResponse

internal suspend fun apiHome(): ApiResponse<HomeData> =
    ApiRouter.api.getHome()

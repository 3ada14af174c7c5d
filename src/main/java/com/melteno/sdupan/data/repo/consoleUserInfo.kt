/*
 * Returns ApiRouter.dev.userInfo's DevResponse as is, without retries or error handling.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.DevResponse
import com.melteno.sdupan.data.model.DevUserInfo

internal suspend fun consoleUserInfo(): DevResponse<DevUserInfo> =
    ApiRouter.dev.userInfo()

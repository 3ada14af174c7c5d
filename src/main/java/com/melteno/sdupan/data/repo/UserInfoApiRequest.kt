/*
 * Fetches UserInfo through ApiRouter.api.userInfo and returns the ApiResponse without inspecting
 * it.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.UserInfo
import com.melteno.sdupan.data.remote.ApiResponse

suspend fun userInfoApiRequest(): ApiResponse<UserInfo> = ApiRouter.api.userInfo()

/*
 * Fetches DevUserInfo through ApiRouter.dev.userInfo and returns the DevResponse without
 * inspecting it.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.DevResponse
import com.melteno.sdupan.data.model.DevUserInfo

suspend fun userInfoDevRequest(): DevResponse<DevUserInfo> = ApiRouter.dev.userInfo()

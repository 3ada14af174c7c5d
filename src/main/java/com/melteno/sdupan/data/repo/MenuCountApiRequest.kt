/*
 * Fetches the menu count through ApiRouter.api.menuCount and returns its ApiResponse directly.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.MenuCount
import com.melteno.sdupan.data.remote.ApiResponse

suspend fun menuCountApiRequest(): ApiResponse<MenuCount> = ApiRouter.api.menuCount()

/*
 * Returns ApiRouter.api.console's response unchanged, and any thrown failure reaches the caller.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.ConsoleData
import com.melteno.sdupan.data.remote.ApiResponse

internal suspend fun consoleApi(): ApiResponse<ConsoleData> =
    ApiRouter.api.console()

/*
 * Returns the response of Repository.api.getConfig as is, and can be called only from a coroutine.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.ConfigData
import com.melteno.sdupan.data.remote.ApiResponse

suspend fun repositoryGetConfig(): ApiResponse<ConfigData> = Repository.api.getConfig()

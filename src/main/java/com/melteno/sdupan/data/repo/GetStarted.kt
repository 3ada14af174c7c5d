/*
 * Adds getStarted to Repository, returning api.getStarted's response without any change.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.remote.ApiResponse
import com.melteno.sdupan.data.remote.StartedData

suspend fun Repository.getStarted(): ApiResponse<StartedData> = api.getStarted()

/*
 * Adds getServerStatus to Repository, passing the force value straight through to api.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.remote.ApiResponse
import com.melteno.sdupan.data.remote.ServerStatusData

suspend fun Repository.getServerStatus(force: Int): ApiResponse<ServerStatusData> =
    api.getServerStatus(force)

/*
 * Fetches host list data through ApiRouter.api.hostList and returns its ApiResponse directly.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.HostListData
import com.melteno.sdupan.data.remote.ApiResponse

suspend fun officialHostListRequest(): ApiResponse<HostListData> = ApiRouter.api.hostList()

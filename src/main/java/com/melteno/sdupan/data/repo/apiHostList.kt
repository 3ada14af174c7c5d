/*
 * Returns ApiRouter.api.hostList's response unchanged, with no error handling here.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.HostListData
import com.melteno.sdupan.data.remote.ApiResponse

internal suspend fun apiHostList(): ApiResponse<HostListData> =
    ApiRouter.api.hostList()

/*
 * Suspending wrapper that returns Repository.api.affList()'s AffListData response without change.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.AffListData
import com.melteno.sdupan.data.remote.ApiResponse

suspend fun affListRequest(): ApiResponse<AffListData> = Repository.api.affList()

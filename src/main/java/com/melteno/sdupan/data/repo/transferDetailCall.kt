/*
 * Fetches one TransferItem by id through Repository.api.transferDetail and returns that
 * ApiResponse unchanged.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.TransferItem
import com.melteno.sdupan.data.remote.ApiResponse

suspend fun transferDetailCall(id: Int): ApiResponse<TransferItem> {
    return Repository.api.transferDetail(id)
}

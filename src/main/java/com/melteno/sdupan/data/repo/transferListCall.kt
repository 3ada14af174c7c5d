/*
 * Takes no arguments and returns the TransferListData response from Repository.api.transferList as
 * is.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.TransferListData
import com.melteno.sdupan.data.remote.ApiResponse

suspend fun transferListCall(): ApiResponse<TransferListData> {
    return Repository.api.transferList()
}

/*
 * Passes transferId and lastId, in that order, to Repository.api.transferMsgs and returns its
 * wrapped TransferMessageItem list unchanged.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.remote.ApiResponse
import com.melteno.sdupan.data.remote.SimpleListWrapper
import com.melteno.sdupan.data.remote.TransferMessageItem

suspend fun transferMsgsCall(transferId: Int, lastId: Int): ApiResponse<SimpleListWrapper<TransferMessageItem>> {
    return Repository.api.transferMsgs(transferId, lastId)
}

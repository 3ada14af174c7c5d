/*
 * Takes no arguments and returns the TransferUnreadData response from
 * Repository.api.transferUnread without transformation.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.remote.ApiResponse
import com.melteno.sdupan.data.remote.TransferUnreadData

suspend fun transferUnreadCall(): ApiResponse<TransferUnreadData> {
    return Repository.api.transferUnread()
}

/*
 * Calls Repository.api.transferCancel with the id and returns its response unchanged.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.remote.ApiResponse

suspend fun transferCancelCall(id: Int): ApiResponse<Any> {
    return Repository.api.transferCancel(id)
}

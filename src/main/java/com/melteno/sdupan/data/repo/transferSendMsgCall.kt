/*
 * Forwards content to Repository.api.transferSendMsg; the response payload is typed only as Any.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.remote.ApiResponse

suspend fun transferSendMsgCall(transferId: Int, content: String): ApiResponse<Any> {
    return Repository.api.transferSendMsg(transferId, content)
}

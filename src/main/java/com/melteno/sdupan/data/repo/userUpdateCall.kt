/*
 * Sends name, qq and address to Repository.api.userUpdate and returns the UserInfo response it
 * yields.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.UserInfo
import com.melteno.sdupan.data.remote.ApiResponse

suspend fun userUpdateCall(name: String, qq: String, address: String): ApiResponse<UserInfo> {
    return Repository.api.userUpdate(name, qq, address)
}

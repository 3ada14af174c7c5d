package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.remote.ApiResponse

/**
 * id and status pass through unchecked; no range is enforced on either here.
 */
class DeviceBlockCall(private val id: Int, private val status: Int) {
    suspend operator fun invoke(): ApiResponse<Any> = Repository.api.deviceBlock(id, status)
}

package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.remote.ApiResponse

/**
 * id is forwarded without checks; zero or negative values reach the api unchanged.
 */
class DeviceDeleteCall(private val id: Int) {
    suspend operator fun invoke(): ApiResponse<Any> = Repository.api.deviceDelete(id)
}

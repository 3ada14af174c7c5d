package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.remote.ApiResponse

/**
 * Suspends until Repository.api.deviceKill returns; the id is fixed per instance.
 */
class DeviceKillCall(private val id: Int) {
    suspend operator fun invoke(): ApiResponse<Any> = Repository.api.deviceKill(id)
}

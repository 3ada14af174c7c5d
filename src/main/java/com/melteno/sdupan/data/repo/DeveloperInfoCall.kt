package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.DeveloperData
import com.melteno.sdupan.data.remote.ApiResponse

/**
 * Holds no state, so one instance can be reused for repeated fetches.
 */
class DeveloperInfoCall {
    suspend operator fun invoke(): ApiResponse<DeveloperData> = Repository.api.developerInfo()
}

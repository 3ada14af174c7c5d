/*
 * Calling the instance suspends on Repository.api.checkin and hands back its CheckinResult
 * response.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.remote.ApiResponse
import com.melteno.sdupan.data.remote.CheckinResult

class CheckinCall {
    suspend operator fun invoke(): ApiResponse<CheckinResult> = Repository.api.checkin()
}

/*
 * A suspending invoke forwards to Repository.api.checkinInfo, so it must run inside a coroutine.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.CheckinInfo
import com.melteno.sdupan.data.remote.ApiResponse

class CheckinInfoCall {
    suspend operator fun invoke(): ApiResponse<CheckinInfo> = Repository.api.checkinInfo()
}

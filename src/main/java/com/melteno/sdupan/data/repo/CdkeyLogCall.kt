/*
 * Invoking an instance suspends on Repository.api.cdkeyLog and returns its ApiResponse unchanged.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.CdkeyLogData
import com.melteno.sdupan.data.remote.ApiResponse

class CdkeyLogCall {
    suspend operator fun invoke(): ApiResponse<CdkeyLogData> = Repository.api.cdkeyLog()
}

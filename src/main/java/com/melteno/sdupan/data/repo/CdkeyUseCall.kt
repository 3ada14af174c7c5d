/*
 * Keeps one cdkey string fixed at construction and passes it to Repository.api.cdkeyUse on every
 * suspending invoke.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.SimpleData
import com.melteno.sdupan.data.remote.ApiResponse

class CdkeyUseCall(private val cdkey: String) {
    suspend operator fun invoke(): ApiResponse<SimpleData> = Repository.api.cdkeyUse(cdkey)
}

/*
 * Suspending wrapper that passes Repository.api.affInfo()'s AffInfo response through untouched.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.AffInfo
import com.melteno.sdupan.data.remote.ApiResponse

suspend fun affInfoRequest(): ApiResponse<AffInfo> = Repository.api.affInfo()

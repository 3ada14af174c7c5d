/*
 * Suspends on DevRepository.api.affInfo and returns its DevResponse of DevAffInfo unchanged.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.DevAffInfo
import com.melteno.sdupan.data.model.DevResponse

suspend fun affInfo(): DevResponse<DevAffInfo> = DevRepository.api.affInfo()

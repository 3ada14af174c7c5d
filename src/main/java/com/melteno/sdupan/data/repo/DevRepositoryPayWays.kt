/*
 * Fetches the list of pay ways in one suspend call to DevRepository.api, returning its response
 * unchanged.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.DevList
import com.melteno.sdupan.data.model.DevPayWay
import com.melteno.sdupan.data.model.DevResponse

internal suspend fun payWays(): DevResponse<DevList<DevPayWay>> =
    DevRepository.api.payWays()

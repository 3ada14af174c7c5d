/*
 * Takes no arguments and returns the DevResponse of DevCheckin from DevRepository.api.checkin
 * unchanged.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.DevCheckin
import com.melteno.sdupan.data.model.DevResponse

suspend fun checkin(): DevResponse<DevCheckin> = DevRepository.api.checkin()

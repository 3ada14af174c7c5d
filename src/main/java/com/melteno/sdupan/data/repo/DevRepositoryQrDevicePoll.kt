/*
 * Polls QR status through DevRepository.api, passing the fixed value "poll" ahead of the token and
 * scan secret.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.DevQrStatusData
import com.melteno.sdupan.data.model.DevResponse

internal suspend fun qrDevicePollCall(token: String, scanSecret: String): DevResponse<DevQrStatusData> =
    DevRepository.api.qrDevicePoll("poll", token, scanSecret)

/*
 * Confirms a QR token, adding the device id that SessionStore holds at the moment of the call.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.DevResponse
import com.melteno.sdupan.session.SessionStore

internal suspend fun qrConfirm(token: String): DevResponse<Any> =
    DevRepository.api.qrConfirm(token, SessionStore.deviceId)

/*
 * Sends a QR scan through DevRepository.api with the fixed value "scan"; unlike qrConfirm, the
 * caller supplies the device id and name.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.DevQrScanData
import com.melteno.sdupan.data.model.DevResponse

internal suspend fun qrDeviceScan(
    token: String,
    deviceId: String,
    deviceName: String
): DevResponse<DevQrScanData> =
    DevRepository.api.qrDeviceScan("scan", token, deviceId, deviceName)

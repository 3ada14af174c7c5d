/*
 * Calls api.qrDeviceScan with the fixed literal "scan" ahead of token, device id and name.
 */
package com.melteno.sdupan.data.repo

suspend fun Repository.qrDeviceScan(token: String, deviceId: String, deviceName: String) =
    api.qrDeviceScan("scan", token, deviceId, deviceName)

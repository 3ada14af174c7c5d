/*
 * Passes token and deviceId straight to api.qrConfirm, returning whatever it returns.
 */
package com.melteno.sdupan.data.repo

suspend fun Repository.qrConfirm(token: String, deviceId: String) = api.qrConfirm(token, deviceId)

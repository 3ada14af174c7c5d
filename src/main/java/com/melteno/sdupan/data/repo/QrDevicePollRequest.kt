/*
 * Calls api.qrDevicePoll with the fixed literal "poll" ahead of token and scanSecret.
 */
package com.melteno.sdupan.data.repo

suspend fun Repository.qrDevicePoll(token: String, scanSecret: String) =
    api.qrDevicePoll("poll", token, scanSecret)

/*
 * Suspend wrapper forwarding the device id unchanged to DevRepository.api.deviceKill.
 */
package com.melteno.sdupan.data.repo

suspend fun deviceKill(id: Int) = DevRepository.api.deviceKill(id)

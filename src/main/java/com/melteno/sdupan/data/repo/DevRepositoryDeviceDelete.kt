/*
 * Suspend wrapper forwarding the device id unchanged to DevRepository.api.deviceDelete.
 */
package com.melteno.sdupan.data.repo

suspend fun deviceDelete(id: Int) = DevRepository.api.deviceDelete(id)

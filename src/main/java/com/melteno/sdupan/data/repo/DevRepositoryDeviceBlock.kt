/*
 * Suspend wrapper passing id and status straight to DevRepository.api.deviceBlock, unchecked.
 */
package com.melteno.sdupan.data.repo

suspend fun deviceBlock(id: Int, status: Int) = DevRepository.api.deviceBlock(id, status)

/*
 * Returns whatever DevRepository.api.transferDetail yields for the given transfer id, so it must
 * be called from a coroutine.
 */
package com.melteno.sdupan.data.repo

suspend fun transferDetail(transferId: Int) = DevRepository.api.transferDetail(transferId)

/*
 * Suspending wrapper that passes a transfer id to DevRepository.api.transferCancel and returns its
 * result.
 */
package com.melteno.sdupan.data.repo

suspend fun transferCancel(transferId: Int) = DevRepository.api.transferCancel(transferId)

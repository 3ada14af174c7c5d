/*
 * Sends message content for a transfer through DevRepository.api without trimming or validating
 * it.
 */
package com.melteno.sdupan.data.repo

suspend fun transferMessageSend(transferId: Int, content: String) = DevRepository.api.transferMessageSend(transferId, content)

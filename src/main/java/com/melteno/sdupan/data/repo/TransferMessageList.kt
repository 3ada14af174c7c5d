/*
 * Forwards the transfer id and the nullable lastId to the API's message-list call, and a null
 * lastId is passed on as null.
 */
package com.melteno.sdupan.data.repo

suspend fun transferMessageList(transferId: Int, lastId: Int?) = DevRepository.api.transferMessageList(transferId, lastId)

/*
 * Forwards a transfer purchase, with its id and password, unchanged to DevRepository.api.
 */
package com.melteno.sdupan.data.repo

suspend fun transferBuy(transferId: Int, password: String) = DevRepository.api.transferBuy(transferId, password)

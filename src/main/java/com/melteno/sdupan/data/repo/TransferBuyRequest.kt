/*
 * Forwards the id to api.transferBuy and returns its suspended result unchanged.
 */
package com.melteno.sdupan.data.repo

suspend fun Repository.transferBuy(id: Int) = api.transferBuy(id)

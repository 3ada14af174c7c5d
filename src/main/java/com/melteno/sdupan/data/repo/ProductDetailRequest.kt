/*
 * Forwards an id to api.productDetail and returns its suspended result unchanged.
 */
package com.melteno.sdupan.data.repo

suspend fun Repository.productDetail(id: Int) = api.productDetail(id)

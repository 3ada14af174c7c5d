/*
 * Hands the id to Repository.api.domainBuy and returns its untyped response.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.remote.ApiResponse

suspend fun repositoryDomainBuy(id: Int): ApiResponse<Any> = Repository.api.domainBuy(id)

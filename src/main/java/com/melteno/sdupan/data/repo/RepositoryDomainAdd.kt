/*
 * Passes domain, price and description unchanged to Repository.api.domainAdd and returns its
 * response as is.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.SimpleData
import com.melteno.sdupan.data.remote.ApiResponse

suspend fun repositoryDomainAdd(domain: String, price: Double, description: String): ApiResponse<SimpleData> =
    Repository.api.domainAdd(domain, price, description)

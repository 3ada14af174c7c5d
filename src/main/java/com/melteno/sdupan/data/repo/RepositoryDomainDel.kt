/*
 * Hands the id to Repository.api.domainDel, returning its response unchanged.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.remote.ApiResponse

suspend fun repositoryDomainDel(id: Int): ApiResponse<Any> = Repository.api.domainDel(id)

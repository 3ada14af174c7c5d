/*
 * Passes the four strings in the same order to Repository.api.domainRecordAdd, returning its
 * response.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.remote.ApiResponse

suspend fun repositoryDomainRecordAdd(domain: String, name: String, type: String, value: String): ApiResponse<Any> =
    Repository.api.domainRecordAdd(domain, name, type, value)

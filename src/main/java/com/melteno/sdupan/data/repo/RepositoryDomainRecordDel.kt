/*
 * Sends the record id to Repository.api.domainRecordDel and returns the response.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.remote.ApiResponse

suspend fun repositoryDomainRecordDel(id: Int): ApiResponse<Any> = Repository.api.domainRecordDel(id)

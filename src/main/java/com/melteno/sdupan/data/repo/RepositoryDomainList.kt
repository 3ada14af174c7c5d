/*
 * Forwards the keyword to Repository.api.domainList, and exceptions from that call propagate to
 * the caller.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.DomainListData
import com.melteno.sdupan.data.remote.ApiResponse

suspend fun repositoryDomainList(keyword: String): ApiResponse<DomainListData> = Repository.api.domainList(keyword)

/*
 * Forwards the domain to Repository.api.domainRecords and returns its wrapped list response
 * without catching failures.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.remote.ApiResponse
import com.melteno.sdupan.data.remote.DomainRecordItem
import com.melteno.sdupan.data.remote.SimpleListWrapper

suspend fun repositoryDomainRecords(domain: String): ApiResponse<SimpleListWrapper<DomainRecordItem>> =
    Repository.api.domainRecords(domain)

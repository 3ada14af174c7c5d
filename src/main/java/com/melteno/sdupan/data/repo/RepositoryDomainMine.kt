/*
 * Calls Repository.api.domainMine with no arguments and returns its DomainListData response
 * unchanged.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.DomainListData
import com.melteno.sdupan.data.remote.ApiResponse

suspend fun repositoryDomainMine(): ApiResponse<DomainListData> = Repository.api.domainMine()

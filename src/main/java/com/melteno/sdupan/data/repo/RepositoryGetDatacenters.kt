/*
 * Calls Repository.api.getDatacenters from a coroutine and returns its SimpleListWrapper of
 * DataCenter unchanged.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.DataCenter
import com.melteno.sdupan.data.remote.ApiResponse
import com.melteno.sdupan.data.remote.SimpleListWrapper

suspend fun repositoryGetDatacenters(): ApiResponse<SimpleListWrapper<DataCenter>> =
    Repository.api.getDatacenters()

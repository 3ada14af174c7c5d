/*
 * Forwards to Repository.api.deviceList from a coroutine and returns its ApiResponse without
 * change.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.remote.ApiResponse
import com.melteno.sdupan.data.remote.DeviceItem
import com.melteno.sdupan.data.remote.SimpleListWrapper

suspend fun repositoryDeviceList(): ApiResponse<SimpleListWrapper<DeviceItem>> = Repository.api.deviceList()

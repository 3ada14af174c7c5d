/*
 * Returns ApiRouter.dev.hostList's response unchanged, the same call that consoleHosts and
 * hostListDev make.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.DevHost
import com.melteno.sdupan.data.model.DevResponse

internal suspend fun devHostList(): DevResponse<List<DevHost>> =
    ApiRouter.dev.hostList()

/*
 * Makes the same ApiRouter.dev.hostList call as devHostList and consoleHosts, and returns its
 * result.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.DevHost
import com.melteno.sdupan.data.model.DevResponse

internal suspend fun hostListDev(): DevResponse<List<DevHost>> =
    ApiRouter.dev.hostList()

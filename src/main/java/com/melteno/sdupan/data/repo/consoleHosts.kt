/*
 * Returns the dev host list by making the same call as devHostList and hostListDev.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.DevHost
import com.melteno.sdupan.data.model.DevResponse

internal suspend fun consoleHosts(): DevResponse<List<DevHost>> =
    ApiRouter.dev.hostList()

/*
 * Adds getHelp to Repository, returning the api's help response unchanged.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.HelpData
import com.melteno.sdupan.data.remote.ApiResponse

suspend fun Repository.getHelp(): ApiResponse<HelpData> = api.getHelp()

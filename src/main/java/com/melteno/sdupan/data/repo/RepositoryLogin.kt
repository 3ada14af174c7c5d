/*
 * Forwards account and password to api.login and returns its response unchanged.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.LoginData
import com.melteno.sdupan.data.remote.ApiResponse

internal suspend fun Repository.login(account: String, password: String): ApiResponse<LoginData> = api.login(account, password)

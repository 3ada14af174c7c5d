/*
 * Delegates logout to api.logout and returns its response without change.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.remote.ApiResponse

internal suspend fun Repository.logout(): ApiResponse<Any> = api.logout()

/*
 * Suspending pass-through of logout to api, returning its Any-typed response.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.DevResponse

suspend fun DevRepository.logout(): DevResponse<Any> = api.logout()

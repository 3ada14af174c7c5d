/*
 * Passes id as given to Repository.api.cartDelete and returns its untyped ApiResponse.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.remote.ApiResponse

suspend fun cartDeleteRequest(id: Int): ApiResponse<Any> = Repository.api.cartDelete(id)

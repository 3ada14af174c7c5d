/*
 * Forwards cartId then serverId, in that order and as given, to Repository.api.cartAdd, returning
 * its SimpleData response.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.SimpleData
import com.melteno.sdupan.data.remote.ApiResponse

suspend fun cartAddRequest(cartId: Int, serverId: Int): ApiResponse<SimpleData> = Repository.api.cartAdd(cartId, serverId)

/*
 * Suspending wrapper that returns Repository.api.cartList()'s CartListData response without
 * modification.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.remote.ApiResponse
import com.melteno.sdupan.data.remote.CartListData

suspend fun cartListRequest(): ApiResponse<CartListData> = Repository.api.cartList()

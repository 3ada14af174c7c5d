/*
 * Fetches product list data through ApiRouter.api.productList, taking no arguments and returning
 * its ApiResponse.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.ProductListData
import com.melteno.sdupan.data.remote.ApiResponse

suspend fun productListApiRequest(): ApiResponse<ProductListData> = ApiRouter.api.productList()

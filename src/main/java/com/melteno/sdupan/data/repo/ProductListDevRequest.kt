/*
 * Fetches the DevProductList through ApiRouter.dev.productList and returns its DevResponse wrapper
 * directly.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.DevProductList
import com.melteno.sdupan.data.model.DevResponse

suspend fun productListDevRequest(): DevResponse<DevProductList> = ApiRouter.dev.productList()

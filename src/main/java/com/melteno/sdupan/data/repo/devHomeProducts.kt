/*
 * Returns ApiRouter.dev.productList's response as is, and the call takes no arguments.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.DevProductList
import com.melteno.sdupan.data.model.DevResponse

internal suspend fun devHomeProducts(): DevResponse<DevProductList> =
    ApiRouter.dev.productList()

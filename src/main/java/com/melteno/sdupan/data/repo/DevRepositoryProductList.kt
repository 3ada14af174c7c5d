/*
 * Loads the product list in one suspend call to DevRepository.api, returned unmodified.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.DevProductList
import com.melteno.sdupan.data.model.DevResponse

internal suspend fun productList(): DevResponse<DevProductList> =
    DevRepository.api.productList()

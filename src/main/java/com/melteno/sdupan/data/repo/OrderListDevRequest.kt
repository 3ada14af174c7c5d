/*
 * Passes the caller's page to ApiRouter.dev.orderList with the second argument fixed at 20, and
 * returns the DevResponse as is.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.DevList
import com.melteno.sdupan.data.model.DevOrder
import com.melteno.sdupan.data.model.DevResponse

suspend fun orderListDevRequest(page: Int): DevResponse<DevList<DevOrder>> =
    ApiRouter.dev.orderList(page, 20)

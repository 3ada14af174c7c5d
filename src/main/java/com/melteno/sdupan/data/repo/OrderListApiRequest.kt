package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.OrderListData
import com.melteno.sdupan.data.remote.ApiResponse

/** 第二个参数使用默认值 */
suspend fun orderListApiRequest(page: Int, state: String): ApiResponse<OrderListData> =
    ApiRouter.api.orderList(page, state = state)

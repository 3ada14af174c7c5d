/*
 * Creates an order by forwarding cart, server, cycle and host credentials to api.orderCreate.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.remote.ApiResponse
import com.melteno.sdupan.data.remote.OrderCreateData

/**
 * Only docker is converted; every other argument passes through in order.
 */
internal suspend fun Repository.orderCreate(
    cartId: Int,
    serverId: Int,
    cycle: String,
    hostUser: String,
    hostPassword: String,
    docker: Boolean
): ApiResponse<OrderCreateData> = api.orderCreate(
    cartId,
    serverId,
    cycle,
    hostUser,
    hostPassword,
    // the API expects the docker flag as 1/0
    if (docker) 1 else 0
)

/*
 * Adds hostPanel to Repository, returning api's PanelLogin response for an order.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.PanelLogin
import com.melteno.sdupan.data.remote.ApiResponse

suspend fun Repository.hostPanel(orderId: Int): ApiResponse<PanelLogin> =
    api.hostPanel(orderId)

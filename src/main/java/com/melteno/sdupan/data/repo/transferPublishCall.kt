/*
 * Forwards orderId, price and contact unchecked to Repository.api.transferPublish and returns its
 * SimpleData response.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.SimpleData
import com.melteno.sdupan.data.remote.ApiResponse

suspend fun transferPublishCall(orderId: Int, price: Double, contact: String): ApiResponse<SimpleData> {
    return Repository.api.transferPublish(orderId, price, contact)
}

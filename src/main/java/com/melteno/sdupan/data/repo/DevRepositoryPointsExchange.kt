/*
 * Asks DevRepository.api to exchange points for the given product id.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.DevResponse

internal suspend fun pointsExchange(productId: Int): DevResponse<Any> =
    DevRepository.api.pointsExchange(productId)

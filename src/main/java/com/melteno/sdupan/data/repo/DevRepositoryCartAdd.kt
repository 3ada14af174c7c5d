/*
 * Forwards cartId, user, password and time, in that order, to DevRepository.api.cartAdd.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.DevResponse

suspend fun cartAdd(cartId: Int, user: String, password: String, time: Int): DevResponse<Any> = DevRepository.api.cartAdd(cartId, user, password, time)

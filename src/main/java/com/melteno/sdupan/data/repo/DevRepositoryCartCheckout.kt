/*
 * Sends all ids as one String to DevRepository.api.cartCheckout and returns its response.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.DevResponse

suspend fun cartCheckout(ids: String): DevResponse<Any> = DevRepository.api.cartCheckout(ids)

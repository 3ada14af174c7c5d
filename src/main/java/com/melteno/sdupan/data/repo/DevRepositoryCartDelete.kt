/*
 * Forwards a single Int id to DevRepository.api.cartDelete and returns its DevResponse unchanged.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.DevResponse

suspend fun cartDelete(id: Int): DevResponse<Any> = DevRepository.api.cartDelete(id)

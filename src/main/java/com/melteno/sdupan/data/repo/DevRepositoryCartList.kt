/*
 * Suspends on DevRepository.api.cartList and returns its DevResponse of DevCartList as is.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.DevCartList
import com.melteno.sdupan.data.model.DevResponse

suspend fun cartList(): DevResponse<DevCartList> = DevRepository.api.cartList()

/*
 * Passes payId and Double money straight to api.payCreate, returning its DevPayCreate response.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.DevPayCreate
import com.melteno.sdupan.data.model.DevResponse

suspend fun DevRepository.payCreate(payId: Int, money: Double): DevResponse<DevPayCreate> = api.payCreate(payId, money)

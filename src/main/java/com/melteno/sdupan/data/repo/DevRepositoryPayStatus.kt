/*
 * Calls api.payStatus with orderNumber, always passing null as its second argument.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.DevPayStatus
import com.melteno.sdupan.data.model.DevResponse

suspend fun DevRepository.payStatus(orderNumber: String): DevResponse<DevPayStatus> = api.payStatus(orderNumber, null)

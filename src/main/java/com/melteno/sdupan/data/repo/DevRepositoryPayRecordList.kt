/*
 * Forwards page and limit to api.payRecordList in that order, returning its DevList<DevRecord>
 * response unchanged.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.DevList
import com.melteno.sdupan.data.model.DevRecord
import com.melteno.sdupan.data.model.DevResponse

suspend fun DevRepository.payRecordList(page: Int, limit: Int): DevResponse<DevList<DevRecord>> = api.payRecordList(page, limit)

/*
 * Takes no paging arguments and returns the DevList of DevRecord from DevRepository.api.affList
 * unchanged.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.DevList
import com.melteno.sdupan.data.model.DevRecord
import com.melteno.sdupan.data.model.DevResponse

suspend fun affList(): DevResponse<DevList<DevRecord>> = DevRepository.api.affList()

/*
 * Fetches one page of transaction records, forwarding page and limit unchanged, so callers must
 * keep both in a range the API accepts.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.DevList
import com.melteno.sdupan.data.model.DevRecord
import com.melteno.sdupan.data.model.DevResponse

internal suspend fun transactionList(page: Int, limit: Int): DevResponse<DevList<DevRecord>> =
    DevRepository.api.transactionList(page, limit)

/*
 * Fixes a page number at construction, so every invoke asks Repository.api.consumeRecord for that
 * same page.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.ConsumeListData
import com.melteno.sdupan.data.remote.ApiResponse

class ConsumeRecordCall(private val page: Int) {
    suspend operator fun invoke(): ApiResponse<ConsumeListData> = Repository.api.consumeRecord(page)
}

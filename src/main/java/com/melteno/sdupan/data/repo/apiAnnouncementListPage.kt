/*
 * Fetches one announcement page, passing page to ApiRouter.api.announcementList with no range
 * check.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.AnnouncementListData
import com.melteno.sdupan.data.remote.ApiResponse

internal suspend fun apiAnnouncementListPage(page: Int): ApiResponse<AnnouncementListData> =
    ApiRouter.api.announcementList(page)

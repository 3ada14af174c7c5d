/*
 * Always calls ApiRouter.dev.announcementList with the fixed arguments 1 and 5, unlike the 20 in
 * devAnnouncementListPage.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.DevAnnouncement
import com.melteno.sdupan.data.model.DevList
import com.melteno.sdupan.data.model.DevResponse

internal suspend fun devHomeAnnouncements(): DevResponse<DevList<DevAnnouncement>> =
    ApiRouter.dev.announcementList(1, 5)

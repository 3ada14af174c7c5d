/*
 * Passes page and a fixed second argument of 20 to ApiRouter.dev.announcementList, with no range
 * check on page.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.DevAnnouncement
import com.melteno.sdupan.data.model.DevList
import com.melteno.sdupan.data.model.DevResponse

internal suspend fun devAnnouncementListPage(page: Int): DevResponse<DevList<DevAnnouncement>> =
    ApiRouter.dev.announcementList(page, 20)

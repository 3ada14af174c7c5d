/*
 * Passes page and limit unchecked to DevRepository.api.announcementList, so any range rules for
 * them are left to that call.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.DevAnnouncement
import com.melteno.sdupan.data.model.DevList
import com.melteno.sdupan.data.model.DevResponse

suspend fun announcementList(page: Int, limit: Int): DevResponse<DevList<DevAnnouncement>> = DevRepository.api.announcementList(page, limit)

/*
 * Looks up one DevAnnouncement by its Int id through DevRepository.api.announcementDetail and
 * returns the result unchanged.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.DevAnnouncement
import com.melteno.sdupan.data.model.DevResponse

suspend fun announcementDetail(id: Int): DevResponse<DevAnnouncement> = DevRepository.api.announcementDetail(id)

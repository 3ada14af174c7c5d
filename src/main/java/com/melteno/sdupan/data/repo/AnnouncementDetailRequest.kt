/*
 * Passes the id straight to Repository.api.announcementDetail and returns its AnnouncementDetail
 * response, with no checks of its own.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.AnnouncementDetail
import com.melteno.sdupan.data.remote.ApiResponse

suspend fun announcementDetailRequest(id: Int): ApiResponse<AnnouncementDetail> = Repository.api.announcementDetail(id)

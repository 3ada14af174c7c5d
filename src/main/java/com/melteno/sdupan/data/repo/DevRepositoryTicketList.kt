/*
 * Fetches one page of tickets, forwarding page and limit to DevRepository.api unchanged with no
 * range checks.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.DevList
import com.melteno.sdupan.data.model.DevResponse
import com.melteno.sdupan.data.model.DevTicket

internal suspend fun ticketList(page: Int, limit: Int): DevResponse<DevList<DevTicket>> =
    DevRepository.api.ticketList(page, limit)

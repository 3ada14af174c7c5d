/*
 * Requests the DevTicket list through ApiRouter.dev.ticketList with the fixed arguments 1 and 50,
 * so callers cannot change them.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.DevList
import com.melteno.sdupan.data.model.DevResponse
import com.melteno.sdupan.data.model.DevTicket

suspend fun menuCountTicketRequest(): DevResponse<DevList<DevTicket>> = ApiRouter.dev.ticketList(1, 50)

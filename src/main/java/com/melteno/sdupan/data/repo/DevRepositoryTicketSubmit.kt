/*
 * Submits a ticket's title and content through DevRepository.api without checking either.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.DevResponse

internal suspend fun ticketSubmit(title: String, content: String): DevResponse<Any> =
    DevRepository.api.ticketSubmit(title, content)

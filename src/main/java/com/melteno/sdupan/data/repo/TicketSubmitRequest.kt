/*
 * Sends title and content unchanged to api.ticketSubmit and returns its result.
 */
package com.melteno.sdupan.data.repo

suspend fun Repository.ticketSubmit(title: String, content: String) = api.ticketSubmit(title, content)

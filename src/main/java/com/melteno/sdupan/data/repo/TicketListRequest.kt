/*
 * Calls api.ticketList with no arguments, returning its result without any transformation.
 */
package com.melteno.sdupan.data.repo

suspend fun Repository.ticketList() = api.ticketList()

/*
 * Calls api.serverList with no arguments and returns its suspended result as is.
 */
package com.melteno.sdupan.data.repo

suspend fun Repository.serverList() = api.serverList()

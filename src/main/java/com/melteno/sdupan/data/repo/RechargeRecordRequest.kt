/*
 * Passes the page number directly to api.rechargeRecord, adding no bounds check.
 */
package com.melteno.sdupan.data.repo

suspend fun Repository.rechargeRecord(page: Int) = api.rechargeRecord(page)

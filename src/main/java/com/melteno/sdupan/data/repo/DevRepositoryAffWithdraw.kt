/*
 * Passes money, which may be null, and account straight to DevRepository.api.affWithdraw and
 * returns its response.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.DevResponse

suspend fun affWithdraw(money: Double?, account: String): DevResponse<Any> = DevRepository.api.affWithdraw(money, account)

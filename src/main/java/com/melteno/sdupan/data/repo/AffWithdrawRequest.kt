/*
 * Forwards money and account as given to Repository.api.affWithdraw and returns its untyped
 * response.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.remote.ApiResponse

suspend fun affWithdrawRequest(money: Double, account: String): ApiResponse<Any> =
    Repository.api.affWithdraw(money, account)

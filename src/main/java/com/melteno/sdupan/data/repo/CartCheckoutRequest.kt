/*
 * Suspending wrapper that takes no arguments and returns Repository.api.cartCheckout()'s
 * SimpleData response.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.SimpleData
import com.melteno.sdupan.data.remote.ApiResponse

suspend fun cartCheckoutRequest(): ApiResponse<SimpleData> = Repository.api.cartCheckout()

/*
 * Passes page and limit straight to DevRepository.api.transferMarket without any bounds checks.
 */
package com.melteno.sdupan.data.repo

suspend fun transferMarket(page: Int, limit: Int) = DevRepository.api.transferMarket(page, limit)

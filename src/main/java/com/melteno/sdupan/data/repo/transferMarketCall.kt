/*
 * Returns the TransferListData response from Repository.api.transferMarket unchanged, the same
 * data type transferListCall returns.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.TransferListData
import com.melteno.sdupan.data.remote.ApiResponse

suspend fun transferMarketCall(): ApiResponse<TransferListData> {
    return Repository.api.transferMarket()
}

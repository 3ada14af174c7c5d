/*
 * Gson-mapped payload listing the user's own transfers alongside orders marked sellable; either
 * list stays empty when its key is absent.
 */
package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

data class DevTransferOwn(
    @SerializedName("my_transfers") val myTransfers: List<DevTransferItem> = emptyList(),
    @SerializedName("sellable_orders") val sellableOrders: List<DevSellableOrder> = emptyList()
)

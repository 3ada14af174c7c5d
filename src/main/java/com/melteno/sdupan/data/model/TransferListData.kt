/*
 * Wraps the JSON "list" array of transfer items, and a missing key yields an empty list.
 */
package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

data class TransferListData(
    @SerializedName("list") val list: List<TransferItem> = emptyList()
)

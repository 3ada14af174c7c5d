/*
 * Gson-mapped list of PayWay entries plus a balance, defaulting to an empty list and zero.
 */
package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

data class PayWaysData(
    @SerializedName("list") val list: List<PayWay> = emptyList(),
    @SerializedName("balance") val balance: Double = 0.0
)

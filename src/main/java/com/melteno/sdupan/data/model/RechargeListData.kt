package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

// --- Recharge list ---
data class RechargeListData(
    @SerializedName("total") val total: Int = 0,
    @SerializedName("page") val page: Int = 1,
    @SerializedName("limit") val limit: Int = 20,
    @SerializedName("total_recharge") val totalRecharge: Double = 0.0,
    @SerializedName("balance") val balance: Double = 0.0,
    @SerializedName("list") val list: List<RechargeRecord> = emptyList()
)

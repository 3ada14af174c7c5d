package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

// ===== 充值与交易记录 =====
data class DevRecord(
    val id: Int = 0,
    val money: Double = 0.0,
    val type: String = "",
    @SerializedName("type_text") val typeText: String = "",
    val time: String = "",
    val remark: String = "",
)

/*
 * Gson-mapped user account profile; fields without @SerializedName read JSON keys spelled exactly
 * like their names, such as aff or affmoney.
 */
package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so keys absent from the JSON keep these values.
 */
data class DevUserInfo(
    val id: Int = 0,
    val username: String = "",
    val nickname: String = "",
    val email: String = "",
    val qq: String = "",
    val address: String = "",
    val balance: Double = 0.0,
    val points: Int = 0,
    @SerializedName("membership_level") val membershipLevel: String = "",
    @SerializedName("total_recharge") val totalRecharge: Double = 0.0,
    @SerializedName("realname_status") val realnameStatus: Int = 0,
    val aff: String = "",
    val affmoney: Double = 0.0,
    val avatar: String = ""
)

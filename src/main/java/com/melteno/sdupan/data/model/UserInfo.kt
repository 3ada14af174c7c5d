/*
 * Holds a user's account profile parsed by Gson, covering identity and contact text alongside
 * balance, points, recharge and membership figures, each bound to its snake_case JSON key.
 */
package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

/**
 * Because every field has a default, a no-argument constructor exists, so keys absent from the
 * response stay at zero, 0.0 or an empty string.
 */
data class UserInfo(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("username") val username: String = "",
    @SerializedName("nickname") val nickname: String = "",
    @SerializedName("email") val email: String = "",
    @SerializedName("qq") val qq: String = "",
    @SerializedName("address") val address: String = "",
    @SerializedName("balance") val balance: Double = 0.0,
    @SerializedName("points") val points: Int = 0,
    @SerializedName("membership_level") val membershipLevel: Int = 0,
    @SerializedName("total_recharge") val totalRecharge: Double = 0.0,
    @SerializedName("realname_status") val realnameStatus: Int = 0,
    @SerializedName("aff") val aff: String = "",
    @SerializedName("affmoney") val affmoney: Double = 0.0,
    @SerializedName("avatar") val avatar: String = "",
    @SerializedName("reg_time") val regTime: String = ""
)

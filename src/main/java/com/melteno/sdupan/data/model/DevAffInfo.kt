/*
 * Affiliate code, link, money, withdrawal and enabled values; the last three match JSON keys by
 * field name.
 */
package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

data class DevAffInfo(
    @SerializedName("aff_code") val affCode: String = "",
    @SerializedName("aff_url") val affUrl: String = "",
    val affmoney: Double = 0.0,
    val affwithdrawal: Double = 0.0,
    val enabled: Int = 1
)

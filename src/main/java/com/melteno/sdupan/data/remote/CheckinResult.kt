/*
 * Gson target for a check-in reply's integer points and total.
 */
package com.melteno.sdupan.data.remote

import com.google.gson.annotations.SerializedName

data class CheckinResult(
    @SerializedName("points") val points: Int = 0,
    @SerializedName("total") val total: Int = 0,
)

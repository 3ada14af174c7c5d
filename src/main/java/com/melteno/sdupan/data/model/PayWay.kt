/*
 * Gson-mapped payment option made of a numeric id and a display name.
 */
package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

data class PayWay(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("name") val name: String = ""
)

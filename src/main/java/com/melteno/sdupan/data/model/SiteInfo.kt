/*
 * Holds site metadata read from JSON by Gson, with each property bound to the snake_case key named
 * in its SerializedName annotation.
 */
package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has an empty-string default, so Kotlin also generates a no-argument constructor
 * and a key absent from the JSON keeps that default.
 */
data class SiteInfo(
    @SerializedName("name") val name: String = "",
    @SerializedName("description") val description: String = "",
    @SerializedName("keywords") val keywords: String = "",
    @SerializedName("logo") val logo: String = "",
    @SerializedName("favicon") val favicon: String = "",
    @SerializedName("icp") val icp: String = "",
    @SerializedName("qq_group") val qqGroup: String = "",
    @SerializedName("email") val email: String = ""
)

/*
 * Maps a registration reply's userid and username keys onto Kotlin property names.
 */
package com.melteno.sdupan.data.remote

import com.google.gson.annotations.SerializedName

data class RegisterData(
    @SerializedName("userid") val userId: Int = 0,
    @SerializedName("username") val username: String = ""
)

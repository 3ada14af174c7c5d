package com.melteno.sdupan.data.remote

import com.google.gson.annotations.SerializedName

/** 重置后的主机密码 */
data class PasswordData(
    @SerializedName("password") val password: String = "",
)

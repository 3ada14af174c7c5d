/*
 * Generic envelope Gson fills from the code, msg and data fields; isSuccess is true only when code
 * equals 1.
 */
package com.melteno.sdupan.data.remote

import com.google.gson.annotations.SerializedName

/**
 * 固定封套：`{ code, msg, data }`，code=1 为成功。
 */
data class ApiResponse<T>(
    @SerializedName("code") val code: Int = -1,
    @SerializedName("msg") val msg: String = "",
    @SerializedName("data") val data: T? = null,
) {
    val isSuccess: Boolean get() = code == 1
}

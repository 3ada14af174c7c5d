/*
 * Generic response wrapper decoded by Gson, where data of type T stays null when the JSON omits
 * it.
 */
package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

// 统一响应结构 { code, msg, data }
data class DevResponse<T>(
    val code: Int = 0,
    val msg: String = "",
    val data: T? = null,
    val status: String = "",
    val count: Int = 0,
    @SerializedName("realname_required") val realnameRequired: Int = 0,
    ) {
    /**
     * Only a code of exactly 1 counts as success.
     */
    val isSuccess: Boolean get() = code == 1
    /**
     * Reads code -2, not the separate realnameRequired field.
     */
    val needRealName: Boolean get() = code == -2
}

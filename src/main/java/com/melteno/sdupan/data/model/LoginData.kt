/*
 * Holds the data part of a login response as parsed by Gson, and merges its top-level user fields
 * with the nested user object into one UserInfo.
 */
package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

/** 登录响应 data 字段 */
data class LoginData(
    @SerializedName("api_key")    val apiKey:    String   = "",
    @SerializedName("api_secret") val apiSecret: String   = "",
    @SerializedName("userid")     val userId:    Int      = 0,
    @SerializedName("username")   val username:  String   = "",
    @SerializedName("nickname")   val nickname:  String   = "",
    @SerializedName("balance")    val balance:   Double   = 0.0,
    @SerializedName("points")     val points:    Int      = 0,
    @SerializedName("token")      val token:     String   = "",
    @SerializedName("user")       val user:      UserInfo = UserInfo()
) {
    /**
     * When the nested user has id 0 and a blank username, the top-level fields are used instead;
     * for example, user id 0 and username "" with userId 7 gives a UserInfo with id 7.
     */
    fun toUserInfo(): UserInfo = if (user.id == 0 && user.username.isBlank()) {
        UserInfo(id = userId, username = username, nickname = nickname, balance = balance, points = points)
    } else {
        user
    }
}

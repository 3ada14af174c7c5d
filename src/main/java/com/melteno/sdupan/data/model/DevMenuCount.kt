package com.melteno.sdupan.data.model

/**
 * 菜单未读数量
 */
data class DevMenuCount(
    val tickets: Int = 0,
    val transfers: Int = 0,
    val messages: Int = 0,
    val announcements: Int = 0
)

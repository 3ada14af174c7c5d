package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

/** 菜单角标计数 */
data class MenuCount(
    @SerializedName("tickets")          val tickets:         Int = 0,
    @SerializedName("transfer_unread")  val transferUnread:  Int = 0,
    @SerializedName("notices")          val notices:         Int = 0
)

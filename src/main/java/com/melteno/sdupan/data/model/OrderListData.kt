package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

/** 订单列表 data 字段 */
data class OrderListData(
    @SerializedName("total") val total: Int             = 0,
    @SerializedName("page")  val page:  Int             = 1,
    @SerializedName("limit") val limit: Int             = 20,
    @SerializedName("list")  val list:  List<HostItem>  = emptyList()
)

package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

/**
 * 首页聚合。features 为 null 时界面用内置特性；空列表则照原样显示。
 */
data class HomeData(
    @SerializedName("site") val site: HomeSiteBrief = HomeSiteBrief(),
    @SerializedName("features") val features: List<FeatureItem>? = null,
    @SerializedName("server") val server: ServerSummary = ServerSummary(),
    @SerializedName("datacenters") val datacenters: List<DataCenter> = emptyList(),
    @SerializedName("hot_products") val hotProducts: List<Product> = emptyList(),
    @SerializedName("announcements") val announcements: List<AnnouncementBrief> = emptyList()
)

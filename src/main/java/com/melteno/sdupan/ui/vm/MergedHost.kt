/*
 * Plain data record for one host order; both source flags default to false, so dualSource stays
 * false until both are set true.
 */
package com.melteno.sdupan.ui.vm

/**
 * 主机合并记录
 *
 * fromOfficial / fromDev 标记该主机的来源，
 * [dualSource] 表示该主机同时属于两个源。
 */
data class MergedHost(
    val orderId: Int,
    val productName: String,
    val hostUser: String,
    val state: String,
    val stateText: String,
    val openedAt: String,
    val expireAt: String,
    val fromOfficial: Boolean = false,
    val fromDev: Boolean = false,
) {
    val dualSource: Boolean get() = fromOfficial && fromDev
}

/*
 * Holds a console summary that Gson decodes from snake_case keys: user, host, ticket and notice
 * counts, a check-in flag, recent hosts, quick actions and check-in details.
 */
package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

/**
 * All parameters have defaults, so keys missing from the JSON keep them.
 */
data class ConsoleData(
    @SerializedName("user") val user: UserInfo = UserInfo(),
    @SerializedName("running_hosts") val runningHosts: Int = 0,
    @SerializedName("expiring_hosts") val expiringHosts: Int = 0,
    @SerializedName("pending_tickets") val pendingTickets: Int = 0,
    @SerializedName("checked_in") val checkedIn: Boolean = false,
    @SerializedName("unread_notices") val unreadNotices: Int = 0,
    @SerializedName("recent_hosts") val recentHosts: List<HostItem> = emptyList(),
    @SerializedName("quick_actions") val quickActions: List<QuickAction> = emptyList(),
    @SerializedName("checkin_info") val checkinInfo: CheckinInfo = CheckinInfo()
)

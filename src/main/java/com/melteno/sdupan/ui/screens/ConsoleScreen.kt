/*
 * Builds the console home page from three view model flows (console data, check-in info and menu
 * counts), all loaded once on entry. Once console data exists, the list shows a metrics card, a
 * check-in card, quick-action tiles and recent hosts; pull to refresh reloads the console and
 * check-in info. Each quick action uses its key as a navigation route and needs an icon in
 * quickIcons, with defaultQuick as the fallback. QuickTile draws each action as an accent-tinted
 * icon above its title.
 */
package com.melteno.sdupan.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ReceiptLong
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ConfirmationNumber
import androidx.compose.material.icons.filled.Dns
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.melteno.sdupan.data.model.QuickAction
import com.melteno.sdupan.ui.components.GlassCard
import com.melteno.sdupan.ui.components.GradientButton
import com.melteno.sdupan.ui.components.ListContainer
import com.melteno.sdupan.ui.components.ListRow
import com.melteno.sdupan.ui.components.MetricItem
import com.melteno.sdupan.ui.components.RefreshBox
import com.melteno.sdupan.ui.components.RowDivider
import com.melteno.sdupan.ui.components.SectionLabel
import com.melteno.sdupan.ui.components.StatusChip
import com.melteno.sdupan.ui.components.hostStateColor
import com.melteno.sdupan.ui.components.mutedColor
import com.melteno.sdupan.ui.components.titleColor
import com.melteno.sdupan.ui.theme.LocalAccent
import com.melteno.sdupan.ui.vm.UserViewModel
import com.melteno.sdupan.ui.vm.sharedUserViewModel

/** 快捷入口：key 即路由；服务端未下发时用这几项。 */
private val quickIcons: Map<String, ImageVector> = mapOf(
    "host_list" to Icons.Filled.Dns,
    "orders" to Icons.AutoMirrored.Filled.ReceiptLong,
    "ticket" to Icons.Filled.ConfirmationNumber,
    "products" to Icons.Filled.ShoppingCart,
)
/**
 * Every key here is also in quickIcons, which the getValue lookup below relies on when this
 * fallback list is used.
 */
private val defaultQuick = listOf(
    QuickAction("host_list", "我的主机"), QuickAction("orders", "我的订单"),
    QuickAction("ticket", "提交工单"), QuickAction("products", "购买产品"),
)

/** 控制台：主机 / 工单 / 公告计数、签到、快捷入口与最近主机。 */
@Composable
fun ConsoleScreen(navController: NavHostController, vm: UserViewModel = sharedUserViewModel()) {
    val state by vm.consoleState.collectAsState()
    val checkin by vm.checkinState.collectAsState()
    val menu by vm.menuState.collectAsState()
    // Keyed on Unit, so the three loads start once on entry. The refresh action below does not
    // reload menu counts.
    LaunchedEffect(Unit) { vm.loadConsole(true); vm.loadCheckinInfo(); vm.loadMenuCount() }

    // The greeting appears only when the nickname is non-blank; otherwise the subtitle is null.
    PageShell("控制台", navController, subtitle = state.data?.user?.nickname?.takeIf { it.isNotBlank() }?.let { "你好，$it" }) {
        RefreshBox(state.loading, { vm.loadConsole(true); vm.loadCheckinInfo() }, Modifier.fillMaxSize()) {
            val c = state.data
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 28.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Without console data the list holds a single item, either the error with a retry
                // hint or a spinner. The return ends the builder, so no other item is added.
                if (c == null) {
                    item { if (state.error != null) EmptyHint(state.error!!, "下拉重试") else PageLoading() }
                    return@LazyColumn
                }
                item {
                    GlassCard(Modifier.fillMaxWidth()) {
                        Row(Modifier.fillMaxWidth()) {
                            // Four equal weights split the row into quarters, one per count.
                            MetricItem("运行中主机", "${c.runningHosts}", Modifier.weight(1f))
                            MetricItem("即将到期", "${c.expiringHosts}", Modifier.weight(1f))
                            MetricItem("待处理工单", "${c.pendingTickets}", Modifier.weight(1f))
                            MetricItem("未读公告", "${c.unreadNotices}", Modifier.weight(1f))
                        }
                        // The extra line appears only when at least one of the two counts is above
                        // zero.
                        if (menu.tickets > 0 || menu.transferUnread > 0) {
                            Spacer(Modifier.height(10.dp))
                            Text("工单待处理 ${menu.tickets} · 转让留言未读 ${menu.transferUnread}", color = mutedColor(), fontSize = 11.sp)
                        }
                    }
                }
                item {
                    // Data from the check-in flow takes precedence over the copy inside the
                    // console data once it exists.
                    val info = checkin.data ?: c.checkinInfo
                    // Either source reporting today's check-in is enough. For example, console
                    // true with check-in info false still gives done, which disables the button.
                    val done = c.checkedIn || info.checkedIn
                    GlassCard(Modifier.fillMaxWidth()) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Icon(Icons.Filled.CheckCircle, null, Modifier.size(18.dp), tint = LocalAccent.current)
                            Column(Modifier.weight(1f).padding(start = 8.dp)) {
                                Text("每日签到", color = titleColor(), fontSize = 14.sp, fontWeight = FontWeight.Bold)
                                Text("已连续签到 ${info.streakDays} 天 · 每次 +${info.points} 积分", color = mutedColor(), fontSize = 11.sp)
                            }
                        }
                        Spacer(Modifier.height(12.dp))
                        GradientButton(if (done) "今日已签到" else "立即签到", enabled = !done) { vm.checkin() }
                    }
                }
                item { SectionLabel("快捷入口") }
                item {
                    // Actions whose keys are missing from quickIcons are dropped, so getValue
                    // below never throws; if none remain, the four defaults are used. For example,
                    // keys "orders" and "wallet" leave only the orders tile.
                    val acts = c.quickActions.filter { it.key in quickIcons }.ifEmpty { defaultQuick }
                        .map { QuickAct(it.title, quickIcons.getValue(it.key)) { navController.navigate(it.key) } }
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        // Each tile gets weight 1, so n tiles share the width left after the 10dp
                        // gaps equally.
                        acts.forEach { a -> QuickTile(a, Modifier.weight(1f)) }
                    }
                }
                item { SectionLabel("最近主机", "全部", onTrailing = { navController.navigate("host_list") }) }
                // An empty recent-host list shows a hint instead of an empty card.
                if (c.recentHosts.isEmpty()) {
                    item { EmptyHint("还没有主机") }
                } else {
                    item {
                        ListContainer {
                            c.recentHosts.forEachIndexed { i, h ->
                                if (i > 0) RowDivider(16)
                                // A blank product name falls back to the order number. The expiry
                                // part of the subtitle is never blank, so the filter can drop only
                                // hostUser, which leaves just the expiry text with no separator.
                                ListRow(
                                    title = h.productName.ifBlank { h.orderNumber },
                                    subtitle = listOf(h.hostUser, "到期 ${h.expireAt}").filter { it.isNotBlank() }.joinToString(" · "),
                                    icon = Icons.Filled.Dns,
                                    trailing = { StatusChip(h.stateText, hostStateColor(h.state)) },
                                    onClick = { navController.navigate("host_detail/${h.id}") },
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun QuickTile(a: QuickAct, modifier: Modifier = Modifier) {
    // The whole card is the click target for the action's navigation.
    GlassCard(modifier, onClick = a.onClick, padding = 12.dp) {
        Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
            // Clip comes before background so the tinted 34dp square gets 10dp rounded corners;
            // the accent at 12% alpha sits behind the full-strength 18dp icon.
            Box(
                Modifier.size(34.dp).clip(RoundedCornerShape(10.dp)).background(LocalAccent.current.copy(alpha = 0.12f)),
                contentAlignment = Alignment.Center,
            ) { Icon(a.icon, null, Modifier.size(18.dp), tint = LocalAccent.current) }
            Spacer(Modifier.height(6.dp))
            Text(a.title, color = titleColor(), fontSize = 12.sp)
        }
    }
}

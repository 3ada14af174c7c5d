/*
 * Renders the order center screen from OrderViewModel state and the session's login flow. A forced
 * load runs whenever login becomes true, and pull-to-refresh reloads with the current filter.
 * Logged-out users see only the header and a login prompt; logged-in users also see finance
 * shortcuts, status filter pills and the order list. The selected filter lives in local UI state,
 * and each pill click also sends it to the view model. OrderRow turns one HostItem into a tappable
 * row, with fallback text and an expiry hint.
 */
package com.melteno.sdupan.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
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
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.automirrored.filled.ReceiptLong
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController

import com.melteno.sdupan.data.model.HostItem
import com.melteno.sdupan.session.SessionStore
import com.melteno.sdupan.ui.components.EmptyState
import com.melteno.sdupan.ui.components.GradientButton
import com.melteno.sdupan.ui.components.ListContainer
import com.melteno.sdupan.ui.components.LoadingBlock
import com.melteno.sdupan.ui.components.MiniChip
import com.melteno.sdupan.ui.components.RefreshBox
import com.melteno.sdupan.ui.components.RowDivider
import com.melteno.sdupan.ui.components.SectionLabel
import com.melteno.sdupan.ui.components.StatusDot
import com.melteno.sdupan.ui.components.hostStateColor
import com.melteno.sdupan.ui.nav.Routes
import com.melteno.sdupan.ui.theme.Radius
import com.melteno.sdupan.ui.theme.warning
import com.melteno.sdupan.ui.vm.OrderViewModel
import com.melteno.sdupan.ui.vm.sharedOrderViewModel

/**
 * Each pair maps a filter key to its pill label. The empty key is the "all" option and matches the
 * initial local filter value. Keys are compared with the local filter to highlight a pill, and are
 * passed unchanged to vm.filter and vm.load.
 */
private val filters = listOf("" to "全部", "1" to "运行中", "0" to "待开通", "2" to "已暂停", "3" to "已终止")

/** 订单中心：顶部标题 + 消费/充值记录入口 + 状态筛选 + 我的订单列表。 */
@Composable
fun OrderScreen(navController: NavHostController, vm: OrderViewModel = sharedOrderViewModel()) {
    val state by vm.state.collectAsState()
    // Held with remember, not rememberSaveable, so it starts again at "" (all) whenever this
    // screen leaves and re-enters composition.
    var filter by remember { mutableStateOf("") }
    // The initial value comes from SessionStore.isLoggedIn(), so the first frame already reflects
    // the real session instead of a default false.
    val loggedIn by SessionStore.isLoggedInFlow().collectAsState(SessionStore.isLoggedIn())

    // Keyed on loggedIn, so it reruns only when login state flips. It loads only on a flip to
    // true, using whatever filter is selected at that moment. A flip to false triggers no call
    // here.
    LaunchedEffect(loggedIn) {
        if (loggedIn) vm.load(filter, force = true)
    }

    val data = state.data
    // When there is no data yet, this falls back to an empty list, so the header and section label
    // show a count of 0.
    val list = data?.list ?: emptyList()

    // The refresh indicator follows state.loading. Pulling while logged out does nothing and
    // triggers no request.
    RefreshBox(
        refreshing = state.loading,
        onRefresh = { if (loggedIn) vm.load(filter, force = true) },
        modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)
    ) {
        LazyColumn(
            modifier = Modifier.fillMaxWidth().statusBarsPadding(),
            contentPadding = PaddingValues(16.dp, 12.dp, 16.dp, bottomInset),
            verticalArrangement = Arrangement.spacedBy(0.dp)
        ) {
            // The header is always the first item, whether or not the user is logged in.
            item { OrderHeader(count = list.size, loggedIn = loggedIn) }

            if (!loggedIn) {
                item { Spacer(Modifier.height(12.dp)) }
                item {
                    ListContainer {
                        Column(
                            modifier = Modifier.fillMaxWidth().padding(20.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Text(
                                "登录后查看您的订单与扣费明细",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodyMedium
                            )
                            Spacer(Modifier.height(16.dp))
                            GradientButton("立即登录", Modifier.fillMaxWidth()) { navController.navigate("login") }
                        }
                    }
                }
                // Ends the item builder early, so logged-out users never get the finance rows,
                // filter pills or list.
                return@LazyColumn
            }

            item { Spacer(Modifier.height(12.dp)) }

            // 快捷入口：消费记录（订单/扣费）+ 充值记录（钱包流水）
            item {
                // The two shortcut rows share one container, with a divider between them. Each row
                // only navigates to its route.
                ListContainer {
                    FinanceRow("消费记录", "订单与扣费明细", Icons.AutoMirrored.Filled.ReceiptLong) {
                        navController.navigate("consume_record")
                    }
                    RowDivider(52)
                    FinanceRow("充值记录", "累计充值与余额变动", Icons.Filled.AccountBalanceWallet) {
                        navController.navigate("recharge_record")
                    }
                }
            }

            item { SectionLabel("我的订单", "共 ${list.size} 条") }
            item {
                // 状态筛选：一排 pill，可左右滑动。
                Row(
                    modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // A click must update both the local filter and the view model. The local
                    // value drives the highlight, and the view model drives the data, so updating
                    // only one would leave the pill and the list out of step.
                    filters.forEach { (key, label) ->
                        val sel = filter == key
                        Box(
                            modifier = Modifier.clip(RoundedCornerShape(Radius.pill))
                                .background(if (sel) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.primary.copy(alpha = 0.1f))
                                .clickable { filter = key; vm.filter(key) }
                                .padding(horizontal = 16.dp, vertical = 8.dp)
                        ) {
                            Text(
                                label,
                                color = if (sel) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.primary,
                                fontSize = 13.sp,
                                fontWeight = if (sel) FontWeight.SemiBold else FontWeight.Normal
                            )
                        }
                    }
                }
            }

            // 加载 / 空 / 列表
            if (state.loading && data == null) {
                // The full loading block appears only on the first load, when no data exists yet.
                // A refresh that already has data keeps the list visible and shows only the
                // refresh indicator.
                item { LoadingBlock() }
            } else if (list.isEmpty()) {
                // Also reached when loading has finished but data is still null, so a load that
                // produced no data shows this empty state.
                item {
                    EmptyState(
                        "暂无订单",
                        subtitle = "去选购一台云主机吧",
                        icon = Icons.AutoMirrored.Filled.ReceiptLong
                    )
                }
            } else {
                item { Spacer(Modifier.height(8.dp)) }
                item {
                    ListContainer {
                        // Every order is placed inside a single lazy item, so all rows compose
                        // together rather than one by one. A divider follows each row except the
                        // last.
                        list.forEachIndexed { idx, item ->
                            OrderRow(item) { navController.navigate(Routes.hostDetail(item.id)) }
                            if (idx != list.lastIndex) RowDivider(52)
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun OrderHeader(count: Int, loggedIn: Boolean) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(bottom = 2.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            "订单中心",
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.Bold
        )
        Spacer(Modifier.height(4.dp))
        // The logged-out case is checked first, so a stale count never shows to a logged-out user.
        // For example, with count 3 while logged in, the subtitle reads "共 3 条记录 · 支持按状态筛选".
        val sub = when {
            !loggedIn -> "登录后可查看订单、支付与扣费明细"
            count > 0 -> "共 $count 条记录 · 支持按状态筛选"
            else -> "暂无订单，去选购一台云主机吧"
        }
        Text(
            sub,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )
    }
}

@Composable
private fun FinanceRow(title: String, subtitle: String, icon: ImageVector, onClick: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Box(
            modifier = Modifier.size(36.dp).clip(RoundedCornerShape(10.dp))
                .background(MaterialTheme.colorScheme.secondaryContainer),
            contentAlignment = Alignment.Center
        ) {
            Icon(icon, null, modifier = Modifier.size(19.dp), tint = MaterialTheme.colorScheme.primary)
        }
        Spacer(Modifier.width(14.dp))
        // weight(1f) lets the text column take the leftover width, which keeps the trailing arrow
        // at the right edge and ellipsizes long subtitles.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(title, color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.bodyLarge)
            Spacer(Modifier.height(2.dp))
            Text(
                subtitle,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.bodySmall
            )
        }
        Icon(
            Icons.AutoMirrored.Filled.KeyboardArrowRight,
            null,
            modifier = Modifier.size(20.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}

@Composable
internal fun OrderRow(item: HostItem, onClick: () -> Unit) {
    // One color, chosen from item.state, tints both the id badge and the status dot, so the two
    // always match.
    val color = hostStateColor(item.state)
    // A null or blank product name falls back to the id. For example, id 42 with an empty name
    // shows "主机服务 #42".
    val name = item.productName?.takeIf { it.isNotBlank() } ?: "主机服务 #${item.id}"
    // The account and both dates use "-" when null or blank, so the lines keep their labels
    // instead of showing "null".
    val account = item.hostUser?.takeIf { it.isNotBlank() } ?: "-"
    val openedAt = item.openedAt?.takeIf { it.isNotBlank() } ?: "-"
    val expireAt = item.expireAt?.takeIf { it.isNotBlank() } ?: "-"

    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Box(
            modifier = Modifier.size(36.dp).clip(RoundedCornerShape(10.dp))
                .background(color.copy(alpha = 0.12f)),
            contentAlignment = Alignment.Center
        ) {
            // The badge shows the raw id at 11sp. Long ids are not clipped or ellipsized here.
            Text("#${item.id}", color = color, fontSize = 11.sp, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.width(14.dp))
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                name,
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodyLarge,
                fontWeight = FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Spacer(Modifier.height(3.dp))
            Text(
                "账号 $account",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Spacer(Modifier.height(2.dp))
            Text(
                "开通 $openedAt · 到期 $expireAt",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // Days 0 to 7 get a chip under the dates. A value of 0 uses the error color and
            // "今天到期", and a value of 5 uses the warning color and "剩余 5 天". Negative values get no
            // chip and no right-hand label.
            if (item.daysLeft in 0..7) {
                Spacer(Modifier.height(6.dp))
                MiniChip(if (item.daysLeft == 0) "今天到期" else "剩余 ${item.daysLeft} 天", if (item.daysLeft == 0) MaterialTheme.colorScheme.error else warning)
            }
        }
        Spacer(Modifier.width(10.dp))
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.End
        ) {
            // A null or blank state text shows "未知", while the dot color still comes from
            // item.state.
            StatusDot(item.stateText?.takeIf { it.isNotBlank() } ?: "未知", color)
            // This matches the chip range above, so any daysLeft from 0 upward shows in exactly
            // one place. For example, 30 appears here as plain text "剩余 30 天".
            if (item.daysLeft > 7) {
                Spacer(Modifier.height(6.dp))
                Text(
                    "剩余 ${item.daysLeft} 天",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall
                )
            }
        }
    }
}

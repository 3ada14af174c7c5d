/*
 * Builds the service tab as a pull-to-refresh LazyColumn fed by three ServiceViewModel flows:
 * hosts, products and source status. Every load starts from the screen: a login-state effect,
 * pull-to-refresh, or the host section's "刷新" link. The host section and the product section each
 * show one of three states: a spinner while loading with nothing to show, a hint or error row when
 * empty, or the data rows. Taps go through the NavHostController, using Routes helpers for hosts,
 * purchases and ranking, and plain route strings for the fixed service entries. The private row
 * composables only format the values they receive into ListRow, MiniChip and Text.
 */
package com.melteno.sdupan.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material.icons.filled.Dns
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Redeem
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.melteno.sdupan.core.Fmt
import com.melteno.sdupan.data.model.Product
import com.melteno.sdupan.session.SessionStore
import com.melteno.sdupan.ui.components.MiniChip
import com.melteno.sdupan.ui.components.ListRow
import com.melteno.sdupan.ui.components.ListContainer
import com.melteno.sdupan.ui.components.RowDivider
import com.melteno.sdupan.ui.components.SectionLabel
import com.melteno.sdupan.ui.components.StatusDot
import com.melteno.sdupan.ui.components.PillButton
import com.melteno.sdupan.ui.components.hostStateColor
import com.melteno.sdupan.ui.components.RefreshBox
import com.melteno.sdupan.ui.nav.Routes
import com.melteno.sdupan.ui.vm.MergedHost
import com.melteno.sdupan.ui.vm.ServiceViewModel
import com.melteno.sdupan.ui.vm.SourceState

/**
 * 服务页：双源状态、我的主机（官网 + 开发者合并）、常用服务、套餐与会员入口。
 */
@Composable
fun ServiceScreen(navController: NavHostController, vm: ServiceViewModel = viewModel()) {
    // collectAsState() without an initial value only compiles on a StateFlow, so each
    // recomposition reads the flow's current value directly.
    val hosts by vm.hosts.collectAsState()
    val products by vm.products.collectAsState()
    val sources by vm.sources.collectAsState()

    // 登录态变化时（含首次进入）重新装载
    val loggedIn by SessionStore.isLoggedInFlow().collectAsState(initial = SessionStore.isLoggedIn())
    // The effect is keyed on loggedIn, so loadAll runs once on first composition and again after
    // every login or logout. Seeding the flow with isLoggedIn() means an emission of the same
    // value does not restart it.
    LaunchedEffect(loggedIn) { vm.loadAll() }

    // The source-status flow does not count toward the refresh indicator; only a host or product
    // load keeps the spinner visible.
    val refreshing = hosts.loading || products.loading
    RefreshBox(refreshing = refreshing, onRefresh = { vm.refresh() }, modifier = Modifier
        .fillMaxSize()
        .background(MaterialTheme.colorScheme.background)) {
        LazyColumn(Modifier.fillMaxSize().statusBarsPadding(), contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = bottomInset)) {
            item {
                Text("服务", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 8.dp))
            }

            // 双源状态行
            item { SourceBar(sources) }

            // ============ 我的主机（官网 + 开发者 合并）============
            item {
                // The trailing "刷新" action reloads only the host list, while pull-to-refresh calls
                // vm.refresh().
                SectionLabel("我的主机", trailing = "刷新") { vm.loadHosts() }
                ListContainer {
                    when {
                        // Branch order matters: a reload that already has data falls through to
                        // the row branch and keeps showing the old hosts instead of the spinner.
                        // For example, loading=true with 3 hosts renders 3 rows.
                        hosts.loading && hosts.data.orEmpty().isEmpty() -> LoadingRow("正在拉取主机列表…")
                        // The error text replaces "暂无主机" only when the list is empty. An error
                        // that arrives alongside existing hosts is not shown in this section.
                        hosts.data.orEmpty().isEmpty() -> LoginHintRow(
                            hosts.error ?: "暂无主机",
                            onLogin = { navController.navigate("login") },
                            onQr = { navController.navigate("scan") },
                        )
                        else -> hosts.data.orEmpty().forEachIndexed { i, h ->
                            if (i > 0) RowDivider(inset = 52)
                            // The detail route is built from orderId alone, so the detail screen
                            // has to find the host by that id.
                            HostRow(h) { navController.navigate(Routes.hostDetail(h.orderId)) }
                        }
                    }
                }
            }

            // ============ 常用服务 ============
            item {
                SectionLabel("常用服务")
                ListContainer {
                    // Each Triple is (title, icon, route). The title is also the lookup key for
                    // subtitleOf, so renaming one here without changing subtitleOf leaves that row
                    // with an empty subtitle.
                    val items = listOf(
                        Triple("主机管理", Icons.Filled.Dns, "host_list"),
                        Triple("域名商城", Icons.Filled.Language, "domain"),
                        Triple("转让市场", Icons.Filled.SwapHoriz, "transfer"),
                        Triple("积分商城", Icons.Filled.Redeem, "points"),
                        Triple("卡密兑换", Icons.Filled.CardGiftcard, "cdkey"),
                        Triple("推广中心", Icons.Filled.Share, "aff"),
                    )
                    items.forEachIndexed { i, (t, icon, route) ->
                        if (i > 0) RowDivider()
                        ListRow(
                            title = t,
                            subtitle = subtitleOf(t),
                            icon = icon,
                            trailing = { Chevron() },
                            onClick = { navController.navigate(if (route == "host_list" && !SessionStore.isLoggedIn()) "login" else route) },
                        )
                    }
                }
            }

            // ============ 套餐（按分类）============
            val cats = products.data?.categories.orEmpty()
            // Categories are emitted as separate lazy items keyed "cat_<id>". LazyColumn requires
            // unique keys, so two categories with the same id would fail at runtime.
            when {
                products.loading && cats.isEmpty() -> item { LoadingRow("正在加载套餐…") }
                // Cached categories stay visible during a reload, because this branch is checked
                // only after the loading-and-empty case.
                cats.isNotEmpty() -> cats.forEach { cat ->
                    item(key = "cat_${cat.id}") {
                        SectionLabel(cat.name)
                        ListContainer {
                            cat.products.forEachIndexed { i, p ->
                                if (i > 0) RowDivider()
                                ProductRow(p) { navController.navigate(Routes.buy(p.id)) }
                            }
                        }
                    }
                }
                else -> item {
                    SectionLabel("套餐")
                    // The fallback shows products.error when present, otherwise "暂无可购买套餐". It is
                    // reached both when loading fails and when the server returns no categories.
                    ListContainer { ListRow(title = products.error ?: "暂无可购买套餐", subtitle = "下拉刷新或稍后再试") }
                }
            }

            // ============ 会员等级 ============
            item {
                ListContainer(Modifier.padding(top = 26.dp)) {
                    ListRow(
                        title = "会员等级特权",
                        subtitle = "购买自动按等级折扣，消费越多省越多",
                        icon = Icons.Filled.WorkspacePremium,
                        iconTint = MaterialTheme.colorScheme.secondary,
                        trailing = { Chevron() },
                        onClick = { navController.navigate(Routes.ranking("vip")) },
                    )
                }
            }
        }
    }
}

// ============ 双源状态行 ============
// 显示官网接口与开发者接口当前的可用情况

@Composable
private fun SourceBar(s: SourceState) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(start = 4.dp, top = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // The text depends only on hasToken, but the color needs hasToken and officialAlive. A
        // logged-in token with the official API down reads "已登录" in the muted color.
        MiniChip(
            text = if (s.hasToken) "官网接口 已登录" else "官网接口 未登录",
            color = if (s.hasToken && s.officialAlive) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
        )
        MiniChip(
            text = if (s.hasKey) "开发者接口 已连接" else "开发者接口 未连接",
            color = if (s.hasKey) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Spacer(Modifier.weight(1f))
        // The switch notice appears only when the official API is down and a developer key exists,
        // the case where hosts can still come from the developer API.
        if (!s.officialAlive && s.hasKey) {
            Text("官网接口不可用，已自动切换", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
        }
    }
}

@Composable
private fun HostRow(h: MergedHost, onClick: () -> Unit) {
    // An empty or blank productName falls back to the order id; for example, orderId 42 shows "云主机
    // #42".
    val productName = h.productName.ifBlank { "云主机 #${h.orderId}" }
    // Blank parts are skipped along with their separator. For example, hostUser "u1" with a blank
    // expireAt gives "订单 #42 · u1".
    val sub = buildString {
        append("订单 #${h.orderId}")
        if (h.hostUser.isNotBlank()) append(" · ${h.hostUser}")
        if (h.expireAt.isNotBlank()) append(" · 到期 ${h.expireAt}")
    }
    ListRow(
        title = productName,
        subtitle = sub,
        icon = Icons.Filled.Dns,
        iconTint = MaterialTheme.colorScheme.primary,
        trailing = {
            Column(horizontalAlignment = Alignment.End) {
                // The label and the color come from different fields: a blank stateText shows
                // "未知", while the dot color is still taken from state.
                StatusDot(h.stateText.ifBlank { "未知" }, hostStateColor(h.state))
                Spacer(Modifier.height(4.dp))
                // 来源标签：标出每条主机来自哪个接口
                Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    if (h.fromOfficial) MiniChip("官网")
                    if (h.fromDev) MiniChip("开发者")
                    // A host merged from neither source gets a "—" chip, so the tag row is never
                    // empty.
                    if (!h.fromOfficial && !h.fromDev) MiniChip("—")
                }
            }
        },
        onClick = onClick,
    )
}

@Composable
private fun LoginHintRow(message: String, onLogin: () -> Unit, onQr: () -> Unit) {
    // This row is shown whenever the host list is empty, including for a logged-in user with no
    // hosts or after a failed load. The login buttons appear in all of those cases.
    Column(Modifier.fillMaxWidth().padding(16.dp)) {
        Text(message, color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.bodyMedium)
        Spacer(Modifier.height(4.dp))
        Text("登录后可查看主机列表；账号密码登录，或用首页右上角「扫一扫」扫码登录。", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        Spacer(Modifier.height(12.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            PillButton("账号密码登录", onClick = { onLogin() })
            PillButton("扫一扫登录", false, onClick = { onQr() })
        }
    }
}

@Composable
fun LoadingRow(text: String) {
    // This row is public because both the host section and the product section use it for their
    // first-load spinner.
    Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
        CircularProgressIndicator(modifier = Modifier.width(16.dp).height(16.dp), color = MaterialTheme.colorScheme.primary, strokeWidth = 2.dp)
        Spacer(Modifier.width(12.dp))
        Text(text, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
    }
}

@Composable
fun Chevron() {
    Text("›", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.titleMedium)
}

@Composable
private fun ProductRow(p: Product, onClick: () -> Unit) {
    // 非空的规格字段拼成副标
    val specs = listOfNotNull(
        p.spec.space.takeIf { it.isNotBlank() },
        p.spec.database.takeIf { it.isNotBlank() },
        p.spec.traffic.takeIf { it.isNotBlank() },
        p.spec.domain.takeIf { it.isNotBlank() },
    ).joinToString(" · ")
    // content 可能含 HTML 标签 — 剥成纯文本，规格为空时作副标
    val plain = p.content.replace(Regex("<[^>]+>"), "").trim()
    // The HTML text is used only when all four spec fields are blank, and it is cut to 60
    // characters. If both are blank, the subtitle is passed as null rather than an empty string.
    val sub = specs.ifBlank { plain.take(60) }
    ListRow(
        title = p.name,
        subtitle = sub.ifBlank { null },
        trailing = {
            Column(horizontalAlignment = Alignment.End) {
                Text(Fmt.money(p.money), color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                // A blank cycleText defaults to the monthly label, so the price line reads "/月".
                Text("/${p.cycleText.ifBlank { "月" }}", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
            }
        },
        onClick = onClick,
    )
}

/**
 * The lookup matches exact titles from the service list. Any title not listed here returns an
 * empty string.
 */
private fun subtitleOf(t: String): String = when (t) {
    "主机管理" -> "查看与操作你的全部主机"
    "域名商城" -> "购买、解析与管理域名"
    "转让市场" -> "买卖二手主机与套餐"
    "积分商城" -> "用积分兑换好礼"
    "卡密兑换" -> "输入卡密充值到账户"
    "推广中心" -> "邀请好友赚取佣金"
    else -> ""
}

/*
 * Renders the home page as one scrolling lazy list inside a pull-to-refresh box, driven by the
 * HomeViewModel state flow and the login state from SessionStore. Each section reads the nullable
 * home payload. The brand bar, banner and features always appear, with fixed fallback text. Server
 * status, data centers, hot products and announcements appear only once data exists and their list
 * is non-empty. The private composables below draw single pieces and take navigation callbacks, so
 * only HomeScreen touches the NavHostController.
 */
package com.melteno.sdupan.ui.screens

import androidx.compose.foundation.background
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.OpenInFull
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.melteno.sdupan.core.Fmt
import com.melteno.sdupan.data.model.DataCenter
import com.melteno.sdupan.data.model.FeatureItem
import com.melteno.sdupan.data.model.Product
import com.melteno.sdupan.session.SessionStore
import com.melteno.sdupan.ui.components.ListContainer
import com.melteno.sdupan.ui.components.ListRow
import com.melteno.sdupan.ui.components.MetricItem
import com.melteno.sdupan.ui.components.RefreshBox
import com.melteno.sdupan.ui.components.RowDivider
import com.melteno.sdupan.ui.components.SectionLabel
import com.melteno.sdupan.ui.nav.Routes
import com.melteno.sdupan.ui.vm.HomeViewModel

/**
 * 首页。
 * 顺序：顶部品牌栏(站名 · 扫码 · 搜索 · 公告) → Banner(标语 + 主/副按钮) →
 * 服务特性 → 服务器状态 → 全球数据中心 → 热门套餐 → 最新公告。支持下拉刷新。
 */
private val defaultFeatures = listOf(
    FeatureItem("bolt", "极速开通", "支付完成后自动开通"),
    FeatureItem("shield", "安全防护", "多层安全体系防护"),
    FeatureItem("expand", "弹性扩容", "按需升级灵活扩展"),
)

/**
 * Builds the list from top to bottom, with every destination given as a plain route string or a
 * Routes helper, so renaming a destination means editing it here. Pull-to-refresh calls
 * vm.refresh(), while a change of login state calls vm.load(force = true).
 */
@Composable
fun HomeScreen(navController: NavHostController, vm: HomeViewModel = viewModel()) {
    // Collected as Compose state, so every new loading, data or error value recomposes the whole
    // screen.
    val state by vm.state.collectAsState()
    // Null until a load has produced data, so every section below must stay null-safe when fields
    // are added.
    val home = state.data
    // 订阅 SessionStore 的登录态：一来驱动按钮文案，二来登录态变化即强制重载首页。
    val loggedIn by SessionStore.isLoggedInFlow().collectAsState(initial = SessionStore.isLoggedIn())
    // Keyed on loggedIn, so it runs on first composition and again on every login or logout,
    // forcing a reload instead of keeping content fetched under the previous session.
    LaunchedEffect(loggedIn) { vm.load(force = true) }

    RefreshBox(
        refreshing = state.loading,
        onRefresh = { vm.refresh() },
        modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
    ) {
        LazyColumn(
            modifier = Modifier.fillMaxSize().statusBarsPadding(),
            contentPadding = PaddingValues(start = 16.dp, end = 16.dp, top = 0.dp, bottom = bottomInset),
        ) {
            // 顶部品牌栏：左站名 + 右侧工具按钮
            item {
                // Falls back to a fixed site name while data is missing, so the header is never
                // empty.
                val siteName = home?.site?.name ?: "示例云官网"
                BrandHeader(
                    siteName = siteName,
                    onScan = { navController.navigate("scan") },
                    onNotice = { navController.navigate("help") },
                    onSearch = { navController.navigate("products") },
                )
            }
            // Banner：标语/副标/按钮
            item {
                // The primary action checks SessionStore.isLoggedIn() at tap time, while the
                // button labels and the browse target use the collected loggedIn value.
                HeroCard(
                    slogan = home?.site?.slogan ?: "高速稳定的虚拟主机服务",
                    sub = home?.site?.sub ?: "一键部署网站，畅享稳定云端算力",
                    loggedIn = loggedIn,
                    // 已登录=进入控制台，未登录=立即注册
                    onPrimary = { navController.navigate(if (SessionStore.isLoggedIn()) "console" else "register") },
                    onBrowse = { navController.navigate(if (loggedIn) "host_list" else "products") },
                    onLogin = { navController.navigate("login") },
                )
            }
            // 服务特性
            item {
                SectionLabel("服务特性")
                ListContainer {
                    // A server-supplied list replaces the three built-in defaults entirely; a
                    // non-null but empty list leaves the container empty.
                    val features = home?.features ?: defaultFeatures
                    // Dividers go only between rows, never before the first, so a single feature
                    // shows no divider.
                    features.forEachIndexed { i, f ->
                        if (i > 0) RowDivider()
                        FeatureRow(f)
                    }
                }
            }
            // 服务器状态：在线/总数 · CPU · 内存 · 负载 + 上下行
            if (home != null) {
                // Emitted only after data arrives, so no zeroed metrics flash during the first
                // load.
                item {
                    SectionLabel(title = "服务器状态", trailing = "实时")
                    ListContainer {
                        Column(modifier = Modifier.padding(16.dp)) {
                            // 四项指标（等分排布）
                            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                                // Each of the four metrics takes weight 1, giving every metric an
                                // equal quarter of the row width.
                                MetricItem("在线/总数", "${home.server.online}/${home.server.total}", Modifier.weight(1f))
                                MetricItem("平均 CPU", "${home.server.cpu}%", Modifier.weight(1f))
                                // The fourth metric is not read from the server but derived from
                                // CPU as cpu / 100 × 1.2, shown with two decimals; 50% CPU shows
                                // 0.60 and 100% shows 1.20.
                                MetricItem("平均内存", "${home.server.mem}%", Modifier.weight(1f))
                                // 负载按 CPU 占比估算
                                MetricItem(
                                    "系统负载",
                                    String.format("%.2f", home.server.cpu / 100.0 * 1.2),
                                    Modifier.weight(1f),
                                )
                            }
                            Spacer(Modifier.height(18.dp))
                            // 上下行
                            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                                MetricItem("上行", "${home.server.up} KB/s", Modifier.weight(1f))
                                MetricItem("下行", "${home.server.down} KB/s", Modifier.weight(1f))
                                // The weight-2 spacer fills the two empty quarters, so upload and
                                // download line up under the first two metrics above.
                                Spacer(Modifier.weight(2f))
                            }
                        }
                    }
                }
            }
            // 全球数据中心（最多 4 个，两两一行）
            val dcs = home?.datacenters.orEmpty()
            // Skipped when the payload is missing or lists no data centers.
            if (dcs.isNotEmpty()) {
                item {
                    SectionLabel("全球数据中心")
                    ListContainer {
                        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                            // take(4) drops everything past the fourth entry and chunked(2) yields
                            // rows of two; three centers give the rows [a, b] and [c].
                            for (row in dcs.take(4).chunked(2)) {
                                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                                    row.forEach { dc -> DataCenterCell(dc, modifier = Modifier.weight(1f)) }
                                    // A lone cell in the last row is paired with an equal-weight
                                    // spacer, so it stays half width instead of stretching across
                                    // the row.
                                    if (row.size == 1) Spacer(modifier = Modifier.weight(1f))
                                }
                            }
                        }
                    }
                }
            }
            // 热门套餐
            val products = home?.hotProducts.orEmpty()
            // Unlike data centers, hot products are not capped; every entry is listed.
            if (products.isNotEmpty()) {
                item {
                    SectionLabel(title = "热门套餐", trailing = "查看全部", onTrailing = { navController.navigate("products") })
                    ListContainer {
                        products.forEachIndexed { i, p ->
                            if (i > 0) RowDivider()
                            // Each row opens the buy route built from that product's id.
                            ProductRow(p) { navController.navigate(Routes.buy(p.id)) }
                        }
                    }
                }
            }
            // 最新公告
            val notices = home?.announcements.orEmpty()
            if (notices.isNotEmpty()) {
                item {
                    SectionLabel(title = "最新公告", trailing = "更多", onTrailing = { navController.navigate("help") })
                    ListContainer {
                        notices.forEachIndexed { i, n ->
                            if (i > 0) RowDivider()
                            // The creation time is shown as the subtitle exactly as received, with
                            // no formatting applied here.
                            ListRow(title = n.title, subtitle = n.createdAt, icon = Icons.Filled.Notifications) {
                                navController.navigate(Routes.announcement(n.id))
                            }
                        }
                    }
                }
            }
            // The skeleton appears only while loading with no data. During a refresh with data
            // already on screen, the old sections stay and only the refresh indicator shows.
            if (state.loading && home == null) {
                item { SkeletonBlock(modifier = Modifier.fillMaxSize()) }
            }
            // An error row appears only when no data is present. If a refresh fails while earlier
            // data is shown, that data stays and this row is not added.
            if (home == null && !state.loading && state.error != null) {
                item {
                    SectionLabel("提示")
                    ListContainer { ListRow(title = "加载失败：${state.error}", subtitle = "下拉或重新进入以重试") }
                }
            }
        }
    }
}

/**
 * 顶部品牌栏：左站名（粗体，单行省略）+ 右三枚工具按钮（扫码、搜索、公告）。
 */
@Composable
private fun BrandHeader(
    siteName: String,
    onScan: () -> Unit,
    onNotice: () -> Unit,
    onSearch: () -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(start = 4.dp, top = 18.dp, end = 0.dp, bottom = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the name all the space left after the three fixed-size icon buttons,
        // and ellipsis keeps a long name on one line.
        Text(
            text = siteName,
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.onBackground,
            modifier = Modifier.weight(1f),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // On-screen order is scan, search, notice, which differs from the parameter order, so
        // callers pass named arguments.
        IconButton(onClick = onScan) {
            Icon(Icons.Filled.QrCodeScanner, contentDescription = "扫码")
        }
        IconButton(onClick = onSearch) {
            Icon(Icons.Filled.Search, contentDescription = "搜索")
        }
        IconButton(onClick = onNotice) {
            Icon(Icons.Filled.Notifications, contentDescription = "公告")
        }
    }
}

/** Banner：标语 + 说明 + 主按钮(未登录=立即注册 / 已登录=进入控制台) + 副按钮(未登录=查看套餐 / 已登录=我的主机) + (未登录)登录入口 */
@Composable
private fun HeroCard(
    slogan: String,
    sub: String,
    loggedIn: Boolean,
    onPrimary: () -> Unit,
    onBrowse: () -> Unit,
    onLogin: () -> Unit,
) {
    // Uses the primary container color with its matching on-color for text, so the banner contrast
    // follows the theme.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        color = MaterialTheme.colorScheme.primaryContainer,
    ) {
        Column(modifier = Modifier.padding(20.dp)) {
            Text(
                slogan,
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.onPrimaryContainer,
            )
            Spacer(Modifier.height(8.dp))
            Text(
                sub,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onPrimaryContainer.copy(alpha = 0.78f),
            )
            Spacer(Modifier.height(18.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Labels follow the collected loggedIn value, so they switch on the recomposition
                // that follows a login change.
                Button(onClick = onPrimary) { Text(if (loggedIn) "进入控制台" else "立即注册") }
                Spacer(Modifier.width(10.dp))
                OutlinedButton(onClick = onBrowse) { Text(if (loggedIn) "我的主机" else "查看套餐") }
                // The weighted spacer pushes the login entry to the right edge; when logged in, it
                // simply leaves empty space.
                Spacer(Modifier.weight(1f))
                // 未登录时显示登录入口；已登录隐藏
                if (!loggedIn) {
                    TextButton(onClick = onLogin) {
                        Icon(Icons.Filled.Person, contentDescription = null)
                        Spacer(Modifier.width(4.dp))
                        Text("登录")
                    }
                }
            }
        }
    }
}

/** 单条服务特性行：图标 + 标题/描述。图标按 bolt/shield 映射，其余为展开图标 */
@Composable
private fun FeatureRow(f: FeatureItem) {
    // Only "bolt" and "shield" are matched exactly; any other value, including the default
    // "expand" or an unknown string, gets the expand icon.
    val icon = when (f.icon) {
        "bolt" -> Icons.Filled.Bolt
        "shield" -> Icons.Filled.Shield
        else -> Icons.Filled.OpenInFull
    }
    ListRow(title = f.title, subtitle = f.desc, icon = icon)
}

/** 数据中心卡片格：圆点 + 名称，下方 地区 · 状态 */
@Composable
private fun DataCenterCell(dc: DataCenter, modifier: Modifier = Modifier) {
    // The caller's modifier carries the weight, so two cells share a row equally.
    Column(modifier = modifier) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A 7dp dot clipped to a circle in the primary color marks each center beside its
            // name.
            Box(
                modifier = Modifier
                    .size(7.dp)
                    .background(MaterialTheme.colorScheme.primary, CircleShape),
            )
            Spacer(Modifier.width(6.dp))
            Text(
                dc.name,
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.Medium,
                color = MaterialTheme.colorScheme.onSurface,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        Spacer(Modifier.height(3.dp))
        // Region and status are joined with a middle dot on one line and truncated when too long
        // for half the row.
        Text(
            "${dc.region} · ${dc.status}",
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/** 单条套餐行：名称 + 规格 + 起价；点击进入购买 */
@Composable
private fun ProductRow(p: Product, onClick: () -> Unit) {
    // Blank spec fields are skipped so no stray separators appear. For example, space "10G",
    // database "", traffic "100G" and domain "" join to "10G · 100G".
    val parts = buildList {
        if (p.spec.space.isNotBlank()) add(p.spec.space)
        if (p.spec.database.isNotBlank()) add(p.spec.database)
        if (p.spec.traffic.isNotBlank()) add(p.spec.traffic)
        if (p.spec.domain.isNotBlank()) add(p.spec.domain)
    }
    // If every field is blank, the joined string is empty and ifBlank turns it into null, so no
    // subtitle is passed to the row.
    ListRow(
        title = p.name,
        subtitle = parts.joinToString(" · ").ifBlank { null },
        trailing = {
            Row(verticalAlignment = Alignment.Bottom) {
                // The price goes through Fmt.money. The smaller " 起" suffix after it sits on the
                // same bottom edge because the row aligns its children to the bottom.
                Text(
                    text = Fmt.money(p.money),
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.primary,
                )
                Text(" 起", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        },
        onClick = onClick,
    )
}

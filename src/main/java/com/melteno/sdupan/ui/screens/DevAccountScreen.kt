/*
 * Builds the developer-account page, where a row of seven tab chips switches one lazy list between
 * profile, points shop, referral, top-up, orders, transactions and announcements. The selected tab
 * label drives two parallel `when` blocks: one in a `LaunchedEffect` that asks
 * `DevAccountViewModel` to load that tab's data, and one that decides which list items to emit
 * from the matching collected state. Top-up is the one flow with its own side state. `createPay`
 * yields an order number, which restarts a polling effect that calls `pollPay` every five seconds
 * until its callback reports payment and the user profile is refreshed.
 */
package com.melteno.sdupan.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.melteno.sdupan.core.Fmt
import com.melteno.sdupan.ui.components.EmptyState
import com.melteno.sdupan.ui.components.GlassCard
import com.melteno.sdupan.ui.components.GradientButton
import com.melteno.sdupan.ui.components.LoadingBlock
import com.melteno.sdupan.ui.components.MetricItem
import com.melteno.sdupan.ui.components.PillButton
import com.melteno.sdupan.ui.components.StatusChip
import com.melteno.sdupan.ui.components.titleColor
import com.melteno.sdupan.ui.nav.Routes
import com.melteno.sdupan.ui.theme.LocalAccent
import com.melteno.sdupan.ui.theme.purple
import com.melteno.sdupan.ui.theme.success
import com.melteno.sdupan.ui.theme.textMuted
import com.melteno.sdupan.ui.theme.warning
import com.melteno.sdupan.ui.vm.DevAccountViewModel
import kotlinx.coroutines.delay

/**
 * The labels are shown on the chips and are also the keys matched in both `when (tab)` blocks
 * below. Any label not matched there falls into the `else` branches, which load and render
 * announcements. Renaming a label therefore means changing the same string in all three places.
 */
private val accountTabs = listOf("资料", "积分", "推广", "充值", "订单", "流水", "公告")

/** 开发者 API · 账户与资产：资料 / 签到 / 积分 / 卡密 / 推广 / 充值 / 订单 / 流水 / 公告。 */
@Composable
fun DevAccountScreen(navController: NavHostController, vm: DevAccountViewModel = viewModel()) {
    // The context is captured once and used later by click handlers for the clipboard and toasts.
    val ctx = LocalContext.current
    // The tab label itself is the saved state, so the selected tab survives configuration changes.
    // The first tab is the default.
    var tab by rememberSaveable { mutableStateOf(accountTabs[0]) }
    // 充值单号：跳转支付页再回来时继续查询支付状态
    var payNo by rememberSaveable { mutableStateOf("") }
    // A value of 0 is treated as "no payment method chosen": the pay button checks for it and
    // shows a toast instead of creating an order.
    var payWay by rememberSaveable { mutableIntStateOf(0) }
    // The amount is kept as raw text and parsed only when paying. For example, "12.5" becomes
    // 12.5, while "abc" or an empty field falls back to 0.0.
    var money by rememberSaveable { mutableStateOf("") }
    // The redeem code is sent exactly as typed and is not cleared after redemption.
    var cdkey by rememberSaveable { mutableStateOf("") }
    // The per-tab states are read below through `data`, `loading` and `error`. `payStatus` is the
    // exception: it is used directly as a nullable object with `paid` and `stateText`.
    val user by vm.userState.collectAsState()
    val shop by vm.pointsShopState.collectAsState()
    val aff by vm.affState.collectAsState()
    val payWays by vm.payWaysState.collectAsState()
    val payStatus by vm.payStatusState.collectAsState()
    val orders by vm.ordersState.collectAsState()
    val tx by vm.txState.collectAsState()
    val ann by vm.annState.collectAsState()

    // Both effects and the page are inside `RequireApiKey`'s content lambda, so they run only
    // while that lambda is composed.
    RequireApiKey(navController) {
        // Keyed on the tab, this reloads every time the user switches tabs, including when
        // returning to a tab already loaded. On first composition it loads the profile.
        LaunchedEffect(tab) {
            when (tab) {
                "资料" -> vm.loadUser()
                "积分" -> vm.loadPointsShop()
                "推广" -> vm.loadAff()
                "充值" -> vm.loadPayWays()
                "订单" -> vm.loadOrders()
                "流水" -> vm.loadTx()
                else -> vm.loadAnnouncements()
            }
        }
        // 每 5 秒查询一次，直到支付完成（ApiGuard 会拦下 4 秒内的重复请求）
        LaunchedEffect(payNo) {
            // `paid` is local to one run of the effect, so it starts over as false whenever
            // `payNo` changes. If the user leaves the screen, the effect is cancelled during
            // `delay`.
            var paid = false
            // A blank order number means no polling at all. Once the callback sets `paid`, the
            // next check after the delay ends the loop. For example, an order created at 0 s is
            // queried at about 0, 5 and 10 s, until the callback fires.
            while (payNo.isNotBlank() && !paid) {
                // On payment the profile is refreshed so the balance on the 资料 tab reflects the
                // top-up.
                vm.pollPay(payNo) { paid = true; vm.refreshUser() }
                delay(5000)
            }
        }
        PageShell("账户与资产", navController, subtitle = "开发者 API · 账户") {
            // The chip row scrolls sideways because seven chips can be wider than the screen.
            Row(
                Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) { accountTabs.forEach { t -> TabChip(t, tab == t) { tab = t } } }
            // `weight(1f)` is available because `PageShell` gives its content a `ColumnScope`. The
            // list takes all the height left below the chips.
            LazyColumn(
                Modifier.fillMaxWidth().weight(1f),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Each branch emits a different set of lazy items. List keys carry a per-tab
                // prefix ("sp_", "od_", "tx_", "an_") so ids from different data sets never
                // collide.
                when (tab) {
                    "资料" -> {
                        val u = user.data
                        // With no profile, the card shows a loader while loading, otherwise the
                        // error text or a default message.
                        if (u == null) item { if (user.loading) LoadingBlock() else EmptyState(user.error ?: "暂无资料") }
                        else item {
                            GlassCard(Modifier.fillMaxWidth()) {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Column(Modifier.weight(1f)) {
                                        // The nickname falls back to the username when it is
                                        // blank.
                                        Text(u.nickname.ifBlank { u.username }, color = titleColor(), fontSize = 17.sp, fontWeight = FontWeight.Bold)
                                        Text("ID ${u.id} · ${u.membershipLevel.ifBlank { "普通会员" }}", color = textMuted, fontSize = 12.sp)
                                    }
                                    PillButton("签到") { vm.checkin() }
                                }
                                Spacer(Modifier.height(12.dp))
                                Row {
                                    MetricItem("余额", Fmt.money(u.balance), Modifier.weight(1f))
                                    MetricItem("积分", Fmt.num(u.points), Modifier.weight(1f))
                                    MetricItem("累计充值", Fmt.money(u.totalRecharge), Modifier.weight(1f))
                                }
                            }
                        }
                        // The redeem-code card is emitted outside the null check, so it is shown
                        // even when the profile failed to load.
                        item {
                            GlassCard(Modifier.fillMaxWidth()) {
                                Text("卡密兑换", color = titleColor(), fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                                Spacer(Modifier.height(10.dp))
                                DevNumberInput(cdkey, { cdkey = it }, "输入卡密")
                                Spacer(Modifier.height(10.dp))
                                GradientButton("兑换卡密", height = 44.dp) { vm.useCdkey(cdkey) }
                            }
                        }
                    }
                    "积分" -> {
                        val s = shop.data
                        // The header is always emitted. With no data yet, it shows whatever
                        // `Fmt.num` gives for null.
                        item { Text("可用积分 ${Fmt.num(s?.points)}", color = titleColor(), fontSize = 15.sp, fontWeight = FontWeight.SemiBold) }
                        // The loader appears only while there is no data and a load is in
                        // progress.
                        if (s == null && shop.loading) item { LoadingBlock() }
                        // The "no products" message is shown only for a loaded shop whose product
                        // list is empty.
                        if (s != null && s.products.isEmpty()) item { EmptyState("暂无可兑换商品") }
                        // `orEmpty()` makes this emit nothing while the shop data is null.
                        items(s?.products.orEmpty(), key = { "sp_${it.id}" }) { p ->
                            AccountRow(p.name, "${p.points} 积分 · 库存 ${p.stock}") { PillButton("兑换") { vm.exchange(p.id) } }
                        }
                    }
                    "推广" -> {
                        val a = aff.data
                        if (a == null) item { if (aff.loading) LoadingBlock() else EmptyState(aff.error ?: "暂无推广信息") }
                        else item {
                            GlassCard(Modifier.fillMaxWidth()) {
                                Text("推广码 ${a.affCode.ifBlank { "-" }}", color = titleColor(), fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                                // The referral link is shown only when non-blank. Tapping it
                                // copies the link and confirms with a toast.
                                if (a.affUrl.isNotBlank()) Text(a.affUrl, color = textMuted, fontSize = 12.sp,
                                    modifier = Modifier.clickable { copyToClipboard(ctx, "推广链接", a.affUrl); toast(ctx, "链接已复制") })
                                Spacer(Modifier.height(12.dp))
                                Row {
                                    MetricItem("可提现", Fmt.money(a.affmoney), Modifier.weight(1f))
                                    MetricItem("已提现", Fmt.money(a.affwithdrawal), Modifier.weight(1f))
                                }
                                Spacer(Modifier.height(12.dp))
                                // An `enabled` flag of 1 shows the withdraw action. Any other
                                // value offers to enable referral instead.
                                if (a.enabled == 1) GradientButton("申请提现", height = 44.dp) { vm.withdrawAff() }
                                else GradientButton("开通推广", height = 44.dp) { vm.enableAff() }
                            }
                        }
                    }
                    "充值" -> item {
                        GlassCard(Modifier.fillMaxWidth()) {
                            Text("支付方式", color = textMuted, fontSize = 12.sp)
                            Spacer(Modifier.height(8.dp))
                            // The payment-method list is empty both before loading and on failure.
                            // The line below chooses between the loading text, the error and a
                            // default message.
                            val ways = payWays.data?.list.orEmpty()
                            if (ways.isEmpty()) Text(if (payWays.loading) "加载中…" else (payWays.error ?: "暂无支付方式"), color = textMuted, fontSize = 13.sp)
                            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                // A chip is selected when its id equals `payWay`, so tapping a
                                // chip records that method's id.
                                ways.forEach { w -> TabChip(w.name, payWay == w.id) { payWay = w.id } }
                            }
                            Spacer(Modifier.height(10.dp))
                            DevNumberInput(money, { money = it }, "充值金额（元）")
                            Spacer(Modifier.height(10.dp))
                            // The callback stores the new order number, which restarts the polling
                            // effect. It then opens the payment URL in the in-app web route, but
                            // only if the URL is non-blank.
                            GradientButton("去支付", height = 44.dp) {
                                if (payWay == 0) toast(ctx, "请选择支付方式")
                                else vm.createPay(payWay, money.toDoubleOrNull() ?: 0.0) { c ->
                                    payNo = c.ordernumber
                                    if (c.payUrl.isNotBlank()) navController.navigate(Routes.web(c.payUrl, title = "在线支付"))
                                }
                            }
                            // The status row appears once any order number exists and stays
                            // visible for the rest of the session, because `payNo` is never reset
                            // here.
                            if (payNo.isNotBlank()) {
                                Spacer(Modifier.height(10.dp))
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Text("订单 $payNo", color = textMuted, fontSize = 12.sp, modifier = Modifier.weight(1f))
                                    val st = payStatus
                                    // Label precedence is a non-blank `stateText`, then "已支付" if
                                    // `paid` is true, otherwise "待支付". For example, a null status
                                    // or `paid = false` with blank text gives "待支付" in the warning
                                    // colour.
                                    StatusChip(st?.stateText?.ifBlank { null } ?: if (st?.paid == true) "已支付" else "待支付",
                                        if (st?.paid == true) success else warning)
                                }
                            }
                        }
                    }
                    "订单" -> {
                        val list = orders.data?.list.orEmpty()
                        // The placeholder is shown only when the list is empty. An error that
                        // arrives while old orders exist is not displayed.
                        if (list.isEmpty()) item { if (orders.loading) LoadingBlock() else EmptyState(orders.error ?: "暂无订单") }
                        items(list, key = { "od_${it.id}" }) { o ->
                            AccountRow(o.productName.ifBlank { "订单 #${o.id}" }, "#${o.id} · ${o.addTime}") {
                                Column(horizontalAlignment = Alignment.End) {
                                    Text(Fmt.money(o.money), color = purple, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                                    Text(o.stateText, color = textMuted, fontSize = 11.sp)
                                }
                            }
                        }
                    }
                    "流水" -> {
                        val list = tx.data?.list.orEmpty()
                        if (list.isEmpty()) item { if (tx.loading) LoadingBlock() else EmptyState(tx.error ?: "暂无流水") }
                        items(list, key = { "tx_${it.id}" }) { r ->
                            AccountRow(r.typeText.ifBlank { r.type }, listOf(r.time, r.remark).filter { it.isNotBlank() }.joinToString(" · ")) {
                                Text(Fmt.money(r.money), color = titleColor(), fontSize = 14.sp, fontWeight = FontWeight.Bold)
                            }
                        }
                    }
                    else -> {
                        // This branch also catches any tab label not listed above, so it is the
                        // announcements view.
                        val list = ann.data?.list.orEmpty()
                        if (list.isEmpty()) item { if (ann.loading) LoadingBlock() else EmptyState(ann.error ?: "暂无公告") }
                        items(list, key = { "an_${it.id}" }) { n ->
                            GlassCard(Modifier.fillMaxWidth()) {
                                Text(n.title, color = titleColor(), fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                                Text(n.addTime, color = textMuted, fontSize = 11.sp)
                                Spacer(Modifier.height(6.dp))
                                Text(n.content, color = titleColor(), fontSize = 13.sp, lineHeight = 18.sp)
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * A card row with a weighted title/subtitle column that pushes the caller-supplied `trailing`
 * content to the right edge. It is used by the shop, order and transaction rows.
 */
@Composable
private fun AccountRow(title: String, subtitle: String, trailing: @Composable () -> Unit) {
    GlassCard(Modifier.fillMaxWidth(), padding = 14.dp) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(title, color = titleColor(), fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                Text(subtitle, color = textMuted, fontSize = 11.sp)
            }
            trailing()
        }
    }
}

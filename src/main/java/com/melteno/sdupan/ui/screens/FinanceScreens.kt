/*
 * Renders two finance list pages, consumption records and recharge records, both driven by a
 * FinanceViewModel. Each screen collects a view-model state, starts its loads once when it enters
 * composition, and filters the loaded list in memory against a keyword typed into the shared
 * SearchBar. The recharge page also shows a totals card and a dialog: the dialog turns the typed
 * amount into a number, passes it to vm.recharge, and opens a web route when the callback returns
 * a non-blank pay URL. List rows are keyed by record id with a different prefix on each screen.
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
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.melteno.sdupan.core.Fmt
import com.melteno.sdupan.ui.components.GlassCard
import com.melteno.sdupan.ui.components.StatusChip
import com.melteno.sdupan.ui.components.titleColor
import com.melteno.sdupan.ui.nav.Routes
import com.melteno.sdupan.ui.theme.Blue
import com.melteno.sdupan.ui.theme.LocalAccent
import com.melteno.sdupan.ui.theme.Pink
import com.melteno.sdupan.ui.theme.Radius
import com.melteno.sdupan.ui.theme.Success
import com.melteno.sdupan.ui.theme.TextMuted
import com.melteno.sdupan.ui.theme.TextSecondary
import com.melteno.sdupan.ui.theme.Warning
import com.melteno.sdupan.ui.vm.FinanceViewModel

/**
 * 消费记录 / 充值记录
 * 自动拉取列表 + 本地过滤搜索；充值记录顶部展示累计充值与账户余额，并可发起在线充值
 */

@Composable
fun ConsumeRecordScreen(navController: NavHostController, vm: FinanceViewModel = viewModel()) {
    // The `by` delegate re-reads this on every emission, so the whole screen recomposes when the
    // view model publishes new loading or data.
    val state by vm.consumeState.collectAsState()
    var keyword by remember { mutableStateOf("") }
    // Keyed on Unit, so loadConsume runs once each time this screen enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) { vm.loadConsume() }
    PageShell("消费记录", navController, subtitle = "查看订单、支付与扣费明细") {
        LazyColumn(
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            item { SearchBar(keyword, { keyword = it }, "搜索订单号或产品名称") }
            // The filter runs inside the LazyColumn builder each time it recomposes. A blank
            // keyword keeps every row. contains is case-sensitive, so "ord" does not match an
            // order number "ORD123".
            val list = (state.data?.list ?: emptyList()).filter {
                keyword.isBlank() || it.desc.contains(keyword) || it.orderNumber.contains(keyword)
            }
            // The spinner shows only on the first load, while data is still null. A reload that
            // already has data keeps the old rows on screen instead.
            if (state.loading && state.data == null) item { PageLoading() }
            // This also fires when data exists but the keyword removes every row. While a load is
            // running, both this hint and an empty list are suppressed.
            if (list.isEmpty() && !state.loading) item { EmptyHint("暂无消费记录") }
            for (r in list) {
                // Lazy item keys must be unique, so two records with the same id would clash. The
                // "c_" prefix keeps these keys apart from the "r_" keys used on the recharge
                // screen.
                item(key = "c_" + r.id) {
                    // 消费类型 -> 颜色
                    val c = when (r.type) {
                        "docker" -> Blue
                        "cdkey" -> Warning
                        "buy", "renew" -> Pink
                        else -> LocalAccent.current
                    }
                    GlassCard(Modifier.fillMaxWidth()) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // The icon tile uses the same type colour as the icon, at 14% alpha.
                            Box(Modifier.size(44.dp).background(c.copy(alpha = 0.14f), RoundedCornerShape(13.dp)), contentAlignment = Alignment.Center) {
                                Icon(Icons.Filled.Receipt, null, Modifier.size(21.dp), c)
                            }
                            Spacer(Modifier.width(12.dp))
                            Column(Modifier.weight(1f)) {
                                // A blank order number falls back to "ORD" plus the id, e.g. id 42
                                // shows "ORD42". The search filter only checks the real
                                // orderNumber, so typing "ORD42" will not find that row.
                                Text(r.orderNumber.ifBlank { "ORD${r.id}" }, color = titleColor(), fontSize = 14.sp, fontWeight = FontWeight.Bold)
                                Spacer(Modifier.height(3.dp))
                                Text(buildString {
                                    append(r.desc.ifBlank { "交易记录" })
                                    // The amount is appended only when money is above zero. Zero
                                    // or negative amounts leave just the description.
                                    if (r.money > 0) append("，消费 ${Fmt.moneyPlain(r.money)}")
                                }, color = TextMuted, fontSize = 11.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
                                Spacer(Modifier.height(3.dp))
                                Text(r.time, color = TextMuted, fontSize = 10.sp)
                            }
                            // A blank state text shows the paid label. The chip is always
                            // Success-coloured, whatever the text says.
                            StatusChip(r.stateText.ifBlank { "已支付" }, Success)
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun RechargeRecordScreen(navController: NavHostController, vm: FinanceViewModel = viewModel()) {
    val state by vm.rechargeState.collectAsState()
    // Pay channels are loaded separately from the records and are only read inside the dialog.
    val payWays by vm.payWaysState.collectAsState()
    var keyword by remember { mutableStateOf("") }
    var showRecharge by remember { mutableStateOf(false) }
    // The amount is kept as raw text so the field can hold partial input. It starts at "10" and is
    // parsed only when the user confirms.
    var amount by remember { mutableStateOf("10") }
    // Both loads start from one effect, once per entry into composition.
    LaunchedEffect(Unit) { vm.loadRecharge(); vm.loadPayWays() }
    PageShell(
        "充值记录", navController, subtitle = "累计充值与账户余额明细",
        actions = {
            // 在线充值入口
            val accent = LocalAccent.current
            Box(
                Modifier.background(accent.copy(alpha = 0.12f), RoundedCornerShape(Radius.pill))
                    .clickable { showRecharge = true }
                    .padding(horizontal = 12.dp, vertical = 7.dp),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Filled.Add, null, Modifier.size(14.dp), tint = accent)
                    Spacer(Modifier.width(4.dp))
                    Text("充值", fontSize = 12.sp, fontWeight = FontWeight.Medium, color = accent)
                }
            }
        },
    ) {
        LazyColumn(
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // 顶部统计：累计充值 / 账户余额
            item {
                GlassCard(Modifier.fillMaxWidth()) {
                    Row(Modifier.fillMaxWidth()) {
                        Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                            Text("累计充值", color = TextMuted, fontSize = 12.sp)
                            Spacer(Modifier.height(6.dp))
                            // Both totals show 0.0 until data arrives, so the card is never empty
                            // while loading.
                            Text(Fmt.money(state.data?.totalRecharge ?: 0.0), color = Pink, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold)
                        }
                        // A 1dp by 44dp vertical divider in 10%-alpha black separates the two
                        // totals.
                        Box(Modifier.size(1.dp, 44.dp).background(Color(0x1A000000)))
                        Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                            Text("账户余额", color = TextMuted, fontSize = 12.sp)
                            Spacer(Modifier.height(6.dp))
                            Text(Fmt.money(state.data?.balance ?: 0.0), color = Blue, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold)
                        }
                    }
                }
            }
            item { SearchBar(keyword, { keyword = it }, "搜索订单号") }
            // The placeholder mentions only the order number, but the filter also matches the
            // record name.
            val list = (state.data?.list ?: emptyList()).filter {
                keyword.isBlank() || it.orderNumber.contains(keyword) || it.name.contains(keyword)
            }
            // This screen has no loading placeholder. During the first load the list is empty and
            // this hint is held back, so only the totals card and search bar appear.
            if (list.isEmpty() && !state.loading) item { EmptyHint("暂无充值记录") }
            for (r in list) {
                item(key = "r_" + r.id) {
                    GlassCard(Modifier.fillMaxWidth()) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // Any pay method containing "卡密" gets the Warning colour and a
                            // gift-card icon. Every other method gets Pink and the plus icon.
                            val c = if (r.pay.contains("卡密")) Warning else Pink
                            Box(Modifier.size(44.dp).background(c.copy(alpha = 0.14f), RoundedCornerShape(13.dp)), contentAlignment = Alignment.Center) {
                                Icon(if (r.pay.contains("卡密")) Icons.Filled.CardGiftcard else Icons.Filled.Add, null, Modifier.size(21.dp), c)
                            }
                            Spacer(Modifier.width(12.dp))
                            Column(Modifier.weight(1f)) {
                                Text(r.name.ifBlank { "在线充值" }, color = titleColor(), fontSize = 14.sp, fontWeight = FontWeight.Bold)
                                Spacer(Modifier.height(3.dp))
                                // The amount always carries a "+" prefix and is formatted with
                                // Fmt.money, not the moneyPlain used on the consumption screen.
                                Text("+ ${Fmt.money(r.money)}", color = Pink, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                                Spacer(Modifier.height(3.dp))
                                Text(r.time, color = TextMuted, fontSize = 10.sp)
                            }
                            StatusChip(r.stateText.ifBlank { "已到账" }, Success)
                        }
                    }
                }
            }
        }
    }

    // 在线充值弹窗：下单后拿到支付链接则跳转支付页
    if (showRecharge) {
        // The dialog is declared after PageShell, so it draws over the page while showRecharge is
        // true.
        AlertDialog(
            onDismissRequest = { showRecharge = false },
            confirmButton = {
                TextButton(onClick = {
                    showRecharge = false
                    vm.recharge(amount.toDoubleOrNull() ?: 0.0) { payUrl ->
                        if (payUrl.isNotBlank()) navController.navigate(Routes.web(payUrl, title = "在线支付"))
                    }
                }) { Text("去支付", color = LocalAccent.current) }
            },
            dismissButton = { TextButton(onClick = { showRecharge = false }) { Text("取消", color = TextMuted) } },
            title = { Text("账户充值", color = titleColor()) },
            text = {
                val accent = LocalAccent.current
                Column {
                    Text("请输入充值金额（元）", color = TextSecondary, fontSize = 12.sp)
                    Spacer(Modifier.height(10.dp))
                    // The field accepts any text. No numeric check happens until the confirm
                    // button parses it.
                    OutlinedTextField(value = amount, onValueChange = { amount = it },
                        modifier = Modifier.fillMaxWidth(), singleLine = true,
                        shape = RoundedCornerShape(12.dp),
                        colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = accent))
                    Spacer(Modifier.height(10.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Each preset overwrites the amount text with its integer string, e.g.
                        // tapping 50 sets "50".
                        listOf(10, 50, 100, 200).forEach { v ->
                            Box(
                                Modifier.weight(1f).background(accent.copy(alpha = 0.1f), RoundedCornerShape(10.dp))
                                    .clickable { amount = v.toString() }
                                    .padding(vertical = 8.dp), contentAlignment = Alignment.Center,
                            ) { Text("¥$v", fontSize = 12.sp, color = accent) }
                        }
                    }
                    // The channel line appears only when the pay-ways list is loaded and
                    // non-empty. It is for display only; no channel choice is passed to recharge.
                    payWays.data?.list?.takeIf { it.isNotEmpty() }?.let { ways ->
                        Spacer(Modifier.height(10.dp))
                        // Channel names are joined with the Chinese enumeration comma, e.g. two
                        // channels give "A、B".
                        Text("可用支付渠道：" + ways.joinToString("、") { it.name },
                            color = TextMuted, fontSize = 11.sp)
                    }
                }
            },
        )
    }
}

/** 通用搜索框卡片 */
@Composable
private fun SearchBar(value: String, onChange: (String) -> Unit, placeholder: String) {
    // Forwards all three arguments unchanged to OuterSearch.
    OuterSearch(value, onChange, placeholder)
}

@Composable
private fun OuterSearch(value: String, onChange: (String) -> Unit, placeholder: String) {
    // Wraps the field in a full-width GlassCard so the search bar matches the record cards below
    // it.
    GlassCard(Modifier.fillMaxWidth()) {
        // The value is fully controlled by the caller: typing only shows up once onChange updates
        // the caller's keyword state. When unfocused, the border is a 6%-alpha black; when
        // focused, it uses the current accent.
        OutlinedTextField(
            value = value, onValueChange = onChange, modifier = Modifier.fillMaxWidth(),
            placeholder = { Text(placeholder, color = TextMuted, fontSize = 13.sp) },
            leadingIcon = { Icon(Icons.Filled.Search, null, Modifier.size(18.dp), tint = TextMuted) },
            singleLine = true, shape = RoundedCornerShape(14.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedBorderColor = LocalAccent.current,
                unfocusedBorderColor = Color(0x0F000000),
            ),
        )
    }
}

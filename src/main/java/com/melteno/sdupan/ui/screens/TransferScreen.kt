/*
 * Shows a host transfer screen: a market tab and an own-listing tab, a buy confirmation dialog and
 * a dialog for listing a host for sale. TransferScreen collects state from TransferViewModel and
 * HostViewModel, starts their loads once, and passes each list to JheStateContainer, which picks
 * loading, error, empty or list content. Taps only change screen-local state: a buy pill stores
 * the listing in confirmBuy, which opens the buy dialog, and the publish pill sets publishOpen,
 * which composes PublishDialog. Buying, cancelling and publishing are handed to the view model.
 */
package com.melteno.sdupan.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Computer
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Dns
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextFieldColors
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.melteno.sdupan.core.Fmt
import com.melteno.sdupan.data.model.HostItem
import com.melteno.sdupan.data.model.HostListData
import com.melteno.sdupan.data.model.TransferItem
import com.melteno.sdupan.data.model.TransferListData
import com.melteno.sdupan.ui.components.Empty
import com.melteno.sdupan.ui.components.EmptyState
import com.melteno.sdupan.ui.components.GlassCard
import com.melteno.sdupan.ui.components.StatusChip
import com.melteno.sdupan.ui.components.subColor
import com.melteno.sdupan.ui.components.titleColor
import com.melteno.sdupan.ui.theme.LocalAccent
import com.melteno.sdupan.ui.theme.Radius
import com.melteno.sdupan.ui.theme.TextMuted
import com.melteno.sdupan.ui.theme.danger
import com.melteno.sdupan.ui.theme.localAccent
import com.melteno.sdupan.ui.theme.localIsDark
import com.melteno.sdupan.ui.theme.pink
import com.melteno.sdupan.ui.theme.success
import com.melteno.sdupan.ui.theme.textMuted
import com.melteno.sdupan.ui.theme.textPrimary
import com.melteno.sdupan.ui.theme.warning
import com.melteno.sdupan.ui.vm.HostViewModel
import com.melteno.sdupan.ui.vm.TransferViewModel
import com.melteno.sdupan.ui.vm.UiState
import com.melteno.sdupan.ui.vm.sharedHostViewModel

/**
 * All screen state here is held with remember, so the chosen tab, an open dialog and a pending
 * purchase are dropped whenever this composable leaves composition or the activity is recreated.
 */
@Composable
fun TransferScreen(
    navController: NavHostController,
    vm: TransferViewModel = viewModel(),
    hostVm: HostViewModel = sharedHostViewModel()
) {
    // Any value other than 0 is drawn as the own-listing tab, because the switch below only tests
    // for 0.
    val tab = remember { mutableStateOf(0) }  // 0 市场 1 我的
    val publishOpen = remember { mutableStateOf(false) }
    // The listing awaiting purchase confirmation; a non-null value means the buy dialog is shown,
    // and both dialog buttons and dismissal set it back to null.
    val confirmBuy = remember { mutableStateOf<TransferItem?>(null) }
    val marketState = vm.marketState.collectAsState()
    val mineState = vm.mineState.collectAsState()
    val hostState = hostVm.listState.collectAsState()

    // Keyed on Unit, so the three loads start once when the screen enters composition, not on
    // recomposition or tab switches; both tabs and the host list for the publish dialog are
    // requested up front, and switching tabs itself starts no fetch.
    LaunchedEffect(Unit) { vm.loadMarket(); vm.loadMine(); hostVm.loadList() }

    PageShell(
        "主机转让", navController, subtitle = "低价淘好机 · 闲置主机一键转手",
        actions = {
            PublishTransferButton(publishOpen)
        }
    ) {
        Column(Modifier.fillMaxWidth()) {
            // 自定义 Tab 行：激活态实色填充，非激活态 surfaceVariant 灰底
            Row(
                Modifier.fillMaxWidth().padding(horizontal = JhePadding.PageHorizontal, vertical = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Each pill takes weight 1f, so the two share the row width equally; the index in
                // each pair is what a click writes into tab and what the switch below reads.
                listOf("市场" to 0, "我的" to 1).forEach { (label, idx) ->
                    val active = tab.value == idx
                    Box(
                        Modifier.weight(1f)
                            .background(
                                if (active) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant,
                                RoundedCornerShape(JheShape.Button)
                            )
                            .clickable { tab.value = idx }
                            .padding(vertical = 12.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            label,
                            color = if (active) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface,
                            style = MaterialTheme.typography.labelLarge
                        )
                    }
                }
            }
            // Only the active tab's container is composed, so the hidden tab's list, including its
            // scroll position, is discarded on each switch.
            when (tab.value) {
                0 -> {
                    // The empty flag treats a null list and an empty list alike, but it only
                    // matters once data is non-null, since the container checks for a missing page
                    // first.
                    val s = marketState.value
                    // Retry calls loadMarket, which refetches while no data is held.
                    JheStateContainer(
                        page = s.data, error = s.error,
                        empty = s.data?.list.isNullOrEmpty(), emptyIcon = Icons.Filled.Storefront,
                        emptyText = "暂无转让主机",
                        padding = PaddingValues(horizontal = JhePadding.PageHorizontal, vertical = 8.dp),
                        onRetry = { vm.loadMarket() }
                    ) { item ->
                        MarketRow(item) { confirmBuy.value = item }
                    }
                }
                else -> {
                    val s = mineState.value
                    // Unlike market cards, own listings call vm.cancel directly with no
                    // confirmation dialog.
                    JheStateContainer(
                        page = s.data, error = s.error,
                        empty = s.data?.list.isNullOrEmpty(), emptyIcon = Icons.Filled.Storefront,
                        emptyText = "暂无我的转让",
                        padding = PaddingValues(horizontal = JhePadding.PageHorizontal, vertical = 8.dp),
                        onRetry = { vm.loadMine() }
                    ) { item ->
                        MineRow(item) { vm.cancel(item.id) }
                    }
                }
            }
        }
    }

    // The buy dialog is composed only while a listing is pending; cb is the captured item, so the
    // dialog text and the buy call refer to the same listing even if the market list reloads
    // meanwhile.
    confirmBuy.value?.let { cb ->
        AlertDialog(
            onDismissRequest = { confirmBuy.value = null },
            confirmButton = { BuyButton(vm, cb, confirmBuy) },
            dismissButton = { CancelBuyButton(confirmBuy) },
            title = { Text("确认购买", fontWeight = FontWeight.SemiBold) },
            text = { ConfirmBuyInfo(cb) }
        )
    }

    // PublishDialog is composed only while publishOpen is true, so its remembered selection, price
    // and contact are discarded on close and start empty on the next open.
    if (publishOpen.value) {
        // A host list that has not loaded yet is passed as empty; the loading flag decides whether
        // the dialog shows a spinner or the no-hosts message.
        val hosts = hostState.value.data?.list ?: emptyList()
        // loading is true only while a fetch runs with no data held, so a reload over an existing
        // host list keeps showing that list instead of a spinner.
        PublishDialog(
            hosts = hosts,
            loading = hostState.value.loading && hostState.value.data == null,
            onDismiss = { publishOpen.value = false },
            onConfirm = { orderId, price, contact ->
                publishItem(vm, publishOpen, orderId, price, contact)
            }
        )
    }
}

private object JhePadding { val PageHorizontal = 16.dp }

/**
 * Corner radius shared by the two tab pills.
 */
private object JheShape { val Button = Radius.md }

/** 列表状态：首次加载、出错重试、空列表、列表。 */
@Composable
private fun JheStateContainer(
    page: TransferListData?, error: String?, empty: Boolean, emptyIcon: ImageVector, emptyText: String,
    padding: PaddingValues, onRetry: () -> Unit, itemContent: @Composable (TransferItem) -> Unit
) {
    // Branch order matters: an error is shown only when no page is held, so a failed reload over
    // existing data keeps the list on screen; a missing page without an error counts as still
    // loading, and empty is checked only once a page exists.
    when {
        page == null && error != null -> Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
            EmptyState(error, icon = emptyIcon)
            TextButton(onClick = onRetry) { Text("重试") }
        }
        page == null -> PageLoading()
        empty -> EmptyState(emptyText, icon = emptyIcon)
        else -> LazyColumn(Modifier.fillMaxWidth(), contentPadding = padding, verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // Rows are keyed by listing id so they keep their state across reloads; LazyColumn
            // requires these keys to be unique, so duplicate ids within one page would throw.
            items(page.list, key = { it.id }) { itemContent(it) }
        }
    }
}

/**
 * Writing null closes the buy dialog, since TransferScreen composes it only while this state is
 * non-null.
 */
private fun setConfirmBuy(confirmBuy: MutableState<TransferItem?>, item: TransferItem?) { confirmBuy.value = item }

/**
 * Writing true composes PublishDialog; publishItem writes false through the callback it hands to
 * publish.
 */
private fun setPublishOpen(publishOpen: MutableState<Boolean>, open: Boolean) { publishOpen.value = open }

private fun readMarketState(marketState: State<UiState<TransferListData>>) = marketState.value

private fun readMineState(mineState: State<UiState<TransferListData>>) = mineState.value

private fun readHostState(hostState: State<UiState<HostListData>>) = hostState.value

/**
 * Pill in the app bar actions that only opens the publish dialog; it loads nothing itself and
 * relies on the host list requested when the screen was entered.
 */
@Composable
private fun PublishTransferButton(publishOpen: MutableState<Boolean>) {
    Row(
        Modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier
                .clip(RoundedCornerShape(Radius.pill))
                .background(LocalAccent.current)
                .clickable { setPublishOpen(publishOpen, true) }
                .padding(horizontal = 12.dp, vertical = 6.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            Text("发布转让", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
        }
        // Adds 6dp after the pill inside the actions slot.
        Spacer(Modifier.width(6.dp))
    }
}

private fun cancelItemAt(vm: TransferViewModel, items: List<TransferItem>, index: Int) {
    vm.cancel(items[index].id)
}

/**
 * Body of the buy dialog: the formatted price and the product name, with a generic host label
 * substituted when the name is blank.
 */
@Composable
private fun ConfirmBuyInfo(cb: TransferItem) {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text(
            "即将以 ${Fmt.money(cb.price)} 购买「${cb.productName.ifBlank { "主机" }}」",
            fontSize = 14.sp
        )
        Spacer(Modifier.height(6.dp))
        Text(
            "付款后主机所有权将过户到您的账户，原到期时间保持不变。",
            fontSize = 12.sp, color = TextMuted
        )
    }
}

@Composable
private fun BuyButton(
    vm: TransferViewModel,
    cb: TransferItem,
    confirmBuy: MutableState<TransferItem?>
) {
    // remember is keyed on vm and cb so a newly pending listing gets a fresh lambda; confirmBuy
    // needs no key because the same remembered state object is passed on every recomposition. The
    // dialog is closed right after the call to buy, whatever that call does with the result.
    TextButton(onClick = remember(vm, cb) { { vm.buy(cb.id); setConfirmBuy(confirmBuy, null) } }) {
        Text("确认支付")
    }
}

@Composable
private fun CancelBuyButton(confirmBuy: MutableState<TransferItem?>) {
    // The key-less remember holds because confirmBuy is the same remembered state object for the
    // life of the screen.
    TextButton(onClick = remember { { setConfirmBuy(confirmBuy, null) } }) { Text("取消") }
}

// ---- 挂单 ----

private fun publishItem(
    vm: TransferViewModel,
    publishOpen: MutableState<Boolean>,
    hostId: Int, price: Double, contact: String
) {
    // The dialog stays open after this call; only the callback handed to publish clears
    // publishOpen, and until it runs the user can still close the dialog by dismissing it.
    vm.publish(hostId, price, contact) { setPublishOpen(publishOpen, false) }
}

@Composable
private fun PublishDialog(
    hosts: List<HostItem>,
    loading: Boolean,
    onDismiss: () -> Unit,
    onConfirm: (Int, Double, String) -> Unit
) {
    val selected = remember { mutableStateOf<HostItem?>(null) }
    val price = remember { mutableStateOf("") }
    val contact = remember { mutableStateOf("") }
    // An unparseable or empty price counts as 0.0 and fails the > 0 check: "12.5" gives 12.5 and
    // is valid, while "", "." or "1.2.3" give 0.0 and keep submit disabled.
    val priceNumber = readPrice(price).toDoubleOrNull() ?: 0.0
    // A contact of only spaces is rejected by isNotBlank; the value actually sent is trimmed later
    // in confirmPublish.
    val valid = readSelectedHost(selected) != null && priceNumber > 0
        && readContact(contact).isNotBlank()

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            ConfirmButton(
                onConfirm = onConfirm,
                priceValue = priceNumber,
                valid = valid,
                selected = selected,
                contact = contact
            )
        },
        dismissButton = {
            DismissButton(onDismiss = onDismiss)
        },
        title = { Text("挂单出售") },
        text = {
            PublishDialogContent(
                loading = loading,
                hosts = hosts,
                selectedState = selected,
                priceState = price,
                contactState = contact
            )
        }
    )
}

private fun readSelectedHost(selected: MutableState<HostItem?>): HostItem? = selected.value

private fun writeSelectedHost(selected: MutableState<HostItem?>, host: HostItem?) {
    selected.value = host
}

private fun readPrice(price: MutableState<String>): String = price.value

private fun writePrice(price: MutableState<String>, value: String) {
    price.value = value
}

private fun readContact(contact: MutableState<String>): String = contact.value

private fun writeContact(contact: MutableState<String>, value: String) {
    contact.value = value
}

private fun selectHost(h: HostItem, selected: MutableState<HostItem?>) {
    selected.value = h
}

@Composable
private fun ConfirmButton(
    onConfirm: (Int, Double, String) -> Unit,
    priceValue: Double,
    valid: Boolean,
    selected: MutableState<HostItem?>,
    contact: MutableState<String>,
) {
    // Keyed on onConfirm and priceValue because the price is captured as a plain number; selected
    // and contact are MutableState objects read when the click fires, so their latest values are
    // used without being keys.
    val onClick = remember(onConfirm, priceValue) {
        { confirmPublish(onConfirm, priceValue, selected, contact) }
    }
    // enabled = valid is what lets the !! in confirmPublish hold: the button can only fire while a
    // host is selected, the price is above zero and the contact is non-blank.
    TextButton(onClick = onClick, enabled = valid) {
        Text("提交审核", color = if (valid) localAccent.current else textMuted)
    }
}

private fun confirmPublish(
    onConfirm: (Int, Double, String) -> Unit,
    priceValue: Double,
    selected: MutableState<HostItem?>,
    contact: MutableState<String>,
) {
    // Sends the selected host's id, the parsed price and the trimmed contact; the !! relies on the
    // caller disabling the button while no host is selected.
    onConfirm(selected.value!!.id, priceValue, contact.value.trim())
}

@Composable
private fun DismissButton(onDismiss: () -> Unit) {
    TextButton(onClick = onDismiss) { Text("取消", color = textMuted) }
}

/**
 * Colours shared by the price and contact fields: accent border when focused, a theme-dependent
 * translucent border otherwise, title-coloured text in both states and transparent containers so
 * the dialog surface shows through.
 */
@Composable
private fun dialogFieldColors(): TextFieldColors {
    val accent = localAccent.current
    val isDark = localIsDark.current
    return OutlinedTextFieldDefaults.colors(
        focusedBorderColor = accent,
        unfocusedBorderColor = Color(if (isDark) 0x33FFFFFF else 0x22000000),
        focusedTextColor = titleColor(),
        unfocusedTextColor = titleColor(),
        focusedContainerColor = Color.Transparent,
        unfocusedContainerColor = Color.Transparent,
    )
}

/**
 * Market listing card; only the buy pill calls onBuy, the rest of the card takes no clicks.
 */
@Composable
private fun MarketRow(item: TransferItem, onBuy: () -> Unit) {
    GlassCard(Modifier.fillMaxWidth(), padding = 14.dp) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                Modifier.size(44.dp).background(pink.copy(alpha = 0.13f), RoundedCornerShape(Radius.sm)),
                contentAlignment = Alignment.Center
            ) { Icon(Icons.Filled.Dns, null, tint = pink, modifier = Modifier.size(22.dp)) }
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                // A blank product name falls back to a label built from orderId, so orderId 57
                // gives "主机 #57".
                Text(item.productName.ifBlank { "主机 #${item.orderId}" },
                    color = titleColor(), fontWeight = FontWeight.SemiBold, fontSize = 14.sp,
                    maxLines = 1, overflow = TextOverflow.Ellipsis)
                Spacer(Modifier.height(3.dp))
                // The region is prefixed only when non-blank: region "HK" with 30 days left gives
                // "HK · 剩余 30 天", a blank region gives just "剩余 30 天".
                Text((if (item.region.isNotBlank()) item.region + " · " else "") + "剩余 ${item.daysLeft} 天",
                    color = textMuted, fontSize = 11.sp)
                // The original price line is left out when originalPrice is zero or negative, so
                // such listings take less height.
                if (item.originalPrice > 0) {
                    Spacer(Modifier.height(3.dp))
                    Text("原价 ${Fmt.money(item.originalPrice)}", color = textMuted, fontSize = 10.sp)
                }
            }
            Spacer(Modifier.width(8.dp))
            Column(horizontalAlignment = Alignment.End) {
                Text(Fmt.money(item.price), color = danger,
                    fontWeight = FontWeight.ExtraBold, fontSize = 16.sp)
                Spacer(Modifier.height(6.dp))
                Box(
                    Modifier.clip(RoundedCornerShape(Radius.pill))
                        .background(LocalAccent.current).clickable { onBuy() }
                        .padding(horizontal = 14.dp, vertical = 6.dp)
                ) { Text("立即购买", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Medium) }
            }
        }
    }
}

/**
 * One of the user's own listings, coloured by status, with its cancel button.
 */
@Composable
private fun MineRow(item: TransferItem, onCancel: () -> Unit) {
    // Status codes 1, 2 and 3 map to the success, warning and danger colours; 0 and every other
    // code fall back to the muted colour.
    val statusColor = when (item.status) {
        1 -> success
        2 -> warning
        3 -> danger
        else -> textMuted
    }
    GlassCard(Modifier.fillMaxWidth(), padding = 14.dp) {
        mineRowContent(item, statusColor, onCancel)
    }
}

/**
 * Declared on ColumnScope, so it can only be called from a ColumnScope content lambda such as the
 * GlassCard body in MineRow.
 */
@Composable
private fun ColumnScope.mineRowContent(item: TransferItem, statusColor: Color, onCancel: () -> Unit) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f)) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // The name takes weight 1f and ellipsizes, which keeps the status
                                // chip in view however long the name is.
                                Text(
                                    item.productName.ifBlank { "主机 #${item.orderId}" },
                                    color = titleColor(), fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
                                    maxLines = 1, overflow = TextOverflow.Ellipsis,
                                    modifier = Modifier.weight(1f),
                                )
                                Spacer(Modifier.width(8.dp))
                                // A blank status text is shown as "待审核" while the chip colour
                                // still comes from the numeric status, so the two can disagree.
                                StatusChip(item.statusText.ifBlank { "待审核" }, statusColor)
                            }
                            Spacer(Modifier.height(5.dp))
                            // createdAt is displayed as received, with "-" when blank.
                            Text(
                                "售价 ${Fmt.money(item.price)} · 发布 ${item.createdAt.ifBlank { "-" }}",
                                color = textMuted, fontSize = 11.sp,
                            )
                            // The reject reason line appears only when rejectReason is non-blank.
                            if (item.rejectReason.isNotBlank()) {
                                Spacer(Modifier.height(4.dp))
                                Text("驳回原因：${item.rejectReason}", color = danger, fontSize = 11.sp)
                            }
                        }
                        // The whole 34dp circle is the tap target and calls onCancel on each tap.
                        Spacer(Modifier.width(10.dp))
                        // 撤回/删除申请：红色图标按钮
                        Box(
                            Modifier.size(34.dp).background(danger.copy(alpha = 0.12f), CircleShape).clickable(onClick = onCancel),
                            contentAlignment = Alignment.Center,
                        ) { Icon(Icons.Filled.Delete, null, Modifier.size(17.dp), tint = danger) }
                    }
}

@Composable
private fun SegTab(text: String, active: Boolean, modifier: Modifier = Modifier, onClick: () -> Unit) {
    val bg = if (active) LocalAccent.current else LocalAccent.current.copy(alpha = 0.1f)
    val fg = if (active) Color.White else LocalAccent.current
    val w = if (active) FontWeight.SemiBold else FontWeight.Normal
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(Radius.pill))
            .background(bg)
            .clickable(onClick = onClick)
            .padding(vertical = 9.dp),
        contentAlignment = Alignment.Center
    ) { Text(text, color = fg, fontSize = 13.sp, fontWeight = w) }
}

// Body of the publish dialog: the host list and the price and contact fields.
@Composable
private fun PublishDialogContent(
    loading: Boolean,
    hosts: List<HostItem>,
    selectedState: MutableState<HostItem?>,
    priceState: MutableState<String>,
    contactState: MutableState<String>
) {
    // The body is capped at 420dp and scrolls, so a long host list scrolls inside the dialog
    // instead of pushing the fields out of view; hosts are composed with forEach, not lazily.
    Column(
        modifier = Modifier
            .heightIn(max = 420.dp)
            .verticalScroll(rememberScrollState())
    ) {
        Text(
            "选择主机",
            color = titleColor(),
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold
        )
        Spacer(Modifier.height(8.dp))
        // Spinner, no-hosts message and host list are exclusive: the no-hosts message shows only
        // once loading is false.
        if (loading) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(90.dp),
                contentAlignment = Alignment.Center
            ) { CircularProgressIndicator(color = LocalAccent.current) }
        } else if (hosts.isEmpty()) {
            Text("暂无可转让的主机。", color = textMuted, fontSize = 12.sp)
        } else {
            hosts.forEach { h ->
                val isSelected = selectedState.value?.id == h.id
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 3.dp)
                        .clip(RoundedCornerShape(Radius.sm))
                        .background(
                            if (isSelected) LocalAccent.current.copy(alpha = 0.12f)
                            else Color.Transparent
                        )
                        .clickable { selectedState.value = h }
                        .padding(horizontal = 10.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        Icons.Filled.Dns,
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                        tint = if (isSelected) LocalAccent.current else textMuted
                    )
                    Spacer(Modifier.width(10.dp))
                    Column(Modifier.weight(1f)) {
                        // A blank name falls back to a label built from the host id, so id 12
                        // gives "主机 #12"; this same id is the one submitted by confirmPublish.
                        Text(
                            h.productName.ifBlank { "主机 #${h.id}" },
                            color = titleColor(),
                            fontSize = 13.sp,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                        // hostUser is shown as "-" when blank.
                        Text(
                            "剩余 ${h.daysLeft} 天 · ${h.hostUser.ifBlank { "-" }}",
                            color = textMuted,
                            fontSize = 10.sp
                        )
                    }
                    if (isSelected) {
                        Icon(
                            Icons.Filled.CheckCircle,
                            contentDescription = null,
                            modifier = Modifier.size(18.dp),
                            tint = LocalAccent.current
                        )
                    }
                }
            }
        }

        Spacer(Modifier.height(14.dp))
        Text(
            "转让价格（元）",
            color = titleColor(),
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold
        )
        Spacer(Modifier.height(6.dp))
        OutlinedTextField(
            value = priceState.value,
            onValueChange = { v ->
                priceState.value = v.filter { c -> c.isDigit() || c == '.' }
            },
            modifier = Modifier.fillMaxWidth(),
            placeholder = { Text("例如 200") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            singleLine = true,
            shape = RoundedCornerShape(Radius.md),
            colors = dialogFieldColors()
        )

        Spacer(Modifier.height(12.dp))
        Text(
            "联系方式",
            color = titleColor(),
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold
        )
        Spacer(Modifier.height(6.dp))
        // The contact is stored untrimmed while typing; trimming happens only on submit.
        OutlinedTextField(
            value = contactState.value,
            onValueChange = { contactState.value = it },
            modifier = Modifier.fillMaxWidth(),
            placeholder = { Text("QQ / 微信 / 手机号") },
            singleLine = true,
            shape = RoundedCornerShape(Radius.md),
            colors = dialogFieldColors()
        )

        Spacer(Modifier.height(8.dp))
        Text(
            "提交后需等待管理员审核，审核通过后才会出现在转让市场。",
            color = textMuted,
            fontSize = 11.sp
        )
    }
}

/*
 * Builds the two developer-API host-transfer screens: a tabbed list (open market listings, or the
 * user's own transfers plus hosts they can sell) and a detail page with info, buy, refresh and
 * cancel actions, a message thread and a reply field. Both screens wrap their content in
 * RequireApiKey and read DevTransferViewModel streams as Compose State. Each also starts loads
 * from a LaunchedEffect keyed on the current tab or transfer id. The tab key and the
 * publish-dialog flag are passed down as MutableState objects, so tab chips and sellable-host rows
 * can change them. PublishDialog reads the same myState for its host list and, on success, closes
 * and reloads the user's data.
 */
package com.melteno.sdupan.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.melteno.sdupan.ui.components.LoadingBlock
import com.melteno.sdupan.ui.components.PillButton
import com.melteno.sdupan.ui.nav.Routes
import com.melteno.sdupan.ui.vm.DevTransferViewModel
import com.melteno.sdupan.ui.vm.UiState
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.sp
import com.melteno.sdupan.data.model.DevList
import com.melteno.sdupan.data.model.DevTransferItem
import com.melteno.sdupan.data.model.DevTransferOwn
import com.melteno.sdupan.ui.components.GlassCard
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import com.melteno.sdupan.core.Fmt
import com.melteno.sdupan.data.model.DevTransferMessage
import com.melteno.sdupan.ui.components.EmptyState
import com.melteno.sdupan.ui.components.GradientButton
import com.melteno.sdupan.ui.components.OutlineButton
import com.melteno.sdupan.ui.components.SectionTitle
import com.melteno.sdupan.ui.theme.LocalAccent
import com.melteno.sdupan.ui.theme.LocalIsDark
import com.melteno.sdupan.ui.theme.Purple
import com.melteno.sdupan.ui.theme.Radius
import com.melteno.sdupan.ui.components.StatusChip
import com.melteno.sdupan.ui.components.titleColor
import com.melteno.sdupan.ui.theme.purple
import com.melteno.sdupan.ui.theme.success
import com.melteno.sdupan.ui.theme.textMuted
import androidx.compose.foundation.clickable
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.RadioButton
import com.melteno.sdupan.data.model.DevSellableOrder
import com.melteno.sdupan.ui.theme.TextMuted
import androidx.compose.material3.TextButton
import androidx.compose.material3.LocalContentColor
import com.melteno.sdupan.ui.theme.localAccent

@Composable
fun DevTransferScreen(
    navController: NavHostController,
    vm: DevTransferViewModel = viewModel()
) {
    // The tab is a plain string key. Only "market" selects the market branch here and in
    // DevTransferPageContent, and any other value takes the "mine" branch. It is kept as a
    // MutableState object so the tab chips further down can write to it.
    val tabState = remember { mutableStateOf("market") }
    val tab = tabState.value
    val market = vm.marketState.collectAsState()
    val mine = vm.myState.collectAsState()
    // The raw state object is passed to the list so each sellable-host row can open the dialog.
    // showPublish delegates to this same object, so both see one flag.
    val showPublishState = remember { mutableStateOf(false) }
    var showPublish by showPublishState

    RequireApiKey(navController) {
    // Keyed on tab, this runs on first composition and again on each switch, cancelling the
    // previous run. The market tab refreshes listings and the mine tab loads the user's own data.
    LaunchedEffect(tab) { if (tab == "market") vm.refreshMarket() else vm.loadMine() }
    PageShell(
        title = "转让市场",
        navController = navController,
        subtitle = "开发者 API · 主机转让",
        actions = {
            if (tab == "mine") {
                PillButton(text = "发布转让", onClick = { showPublish = true })
            }
        }
    ) {
        // State holders are passed rather than their values, so the reads happen inside the list
        // and only that part recomposes when data changes.
        DevTransferPageContent(tabState, market, mine, navController, showPublishState)
    }
  }

    // The dialog sits outside RequireApiKey and PageShell and depends only on the flag. Its close
    // callback resets the flag, which removes it from composition.
    if (showPublish) {
        PublishDialog(vm = vm) { showPublish = false }
    }
}

/**
 * 开发者传递详情页
 */
@Composable
fun DevTransferDetailScreen(
    navController: NavHostController,
    id: Int,
    vm: DevTransferViewModel = viewModel()
) {
    val detailState = vm.detailState.collectAsState()
    val msgsState = vm.msgState.collectAsState()
    // The reply text is held with remember, so it survives recomposition but not a configuration
    // change. sendReplyAndClear empties it after each send.
    val reply = remember { mutableStateOf("") }

    // may be null while the detail is still loading
    val d = detailState.value.data

    RequireApiKey(navController) {
        // Keyed on id: opening a different transfer fires both the detail and the message requests
        // again. Recomposition with the same id fires neither.
        LaunchedEffect(id) {
            vm.loadDetail(id)
            vm.loadMessages(id)
        }
        // The nullable detail and its state holder are both passed, so the content can choose
        // between the placeholder and the full page.
        devTransferDetailContent(d, id, navController, detailState, vm, msgsState, reply)
    }
}

@Composable
private fun ColumnScope.DevTransferPageContent(
    tabState: MutableState<String>,
    marketState: State<UiState<DevList<DevTransferItem>>>,
    mineState: State<UiState<DevTransferOwn>>,
    navController: NavHostController,
    showPublishState: MutableState<Boolean>
) {
    // Reading the tab here makes the chips and the list branch recompose together when a chip
    // changes it.
    val tab = tabState.value

    // 标签切换
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top
    ) {
        // Each chip only writes the key. The LaunchedEffect in DevTransferScreen reacts to the
        // change and loads the data.
        TabChip("市场", active = tab == "market") { tabState.value = "market" }
        TabChip("我的", active = tab == "mine") { tabState.value = "mine" }
    }

    Spacer(Modifier.height(8.dp))

    LazyColumn(
        Modifier.fillMaxWidth().weight(1f),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        if (tab == "market") {
            // 市场卖单
            val marketList = marketState.value.data?.list ?: emptyList()
            // The spinner shows only when nothing is cached yet. During a refresh with rows
            // already present, loading is true but the list is non-empty, so the old rows stay and
            // no spinner appears.
            if (marketState.value.loading && marketList.isEmpty()) {
                item { LoadingBlock() }
            }
            // The empty state shows only after loading ends. An empty list while loading shows the
            // spinner alone, never both.
            if (marketList.isEmpty() && !marketState.value.loading) {
                item { EmptyState("暂无开放的转让") }
            }
            // The "tmk_" prefix keeps these keys apart from the "my_" and "so_" keys in the other
            // tab. Ids must be unique within the list, because LazyColumn rejects duplicate keys.
            items(marketList.size, key = { i -> "tmk_${marketList[i].id}" }) { idx ->
                TransferItemCard(marketList[idx], { navController.navigate(Routes.devTransferDetail(marketList[idx].id)) }, false)
            }
        } else {
            // 我的挂单 + 可挂单
            val myData = mineState.value.data
            // As in the market tab, the spinner shows only before the first data arrives. Old data
            // stays visible during a reload.
            if (mineState.value.loading && myData == null) {
                item { LoadingBlock() }
            }
            // A null myTransfers omits the section. An empty list composes zero rows and also
            // hides the title, because of the isNotEmpty check.
            if (myData != null && myData.myTransfers != null) {
                val myList = myData.myTransfers
                if (myList.isNotEmpty()) {
                    item { SectionTitle("我的转让") }
                }
                items(myList.size, key = { i -> "my_${myList[i].id}" }) { i ->
                    TransferItemCard(myList[i], { navController.navigate(Routes.devTransferDetail(myList[i].id)) }, false)
                }
            }
            // Unlike the transfers section, the sellable title shows whenever the list is
            // non-null, with an empty state under it when the list has no entries.
            if (myData != null && myData.sellableOrders != null) {
                item { SectionTitle("可转让的主机") }
                if (myData.sellableOrders.isEmpty()) {
                    item { EmptyState("暂无可转让的主机") }
                }
                items(myData.sellableOrders.size, key = { i -> "so_${myData.sellableOrders[i].id}" }) { i ->
                    DevTransferSellableItem(items = myData.sellableOrders, index = i, showPublishState = showPublishState)
                }
            }
        }
    }
}

// 可转让主机行：点「转让」打开发布弹窗
@Composable
private fun DevTransferSellableItem(items: List<DevSellableOrder>, index: Int, showPublishState: MutableState<Boolean>) {
    val o = items[index]
    GlassCard(Modifier.fillMaxWidth()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                // A blank product name falls back to a generic host label, and a blank expiry
                // below falls back to "-".
                Text(o.productName.ifBlank { "主机" }, color = titleColor(), fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                Text("订单 #${o.id} · 到期 ${o.expireAt.ifBlank { "-" }}", color = textMuted, fontSize = 11.sp)
            }
            // This only raises the dialog flag. The host is chosen again inside the dialog,
            // because no id is passed.
            PillButton("转让") { showPublishState.value = true }
        }
    }
}

// Detail content of a transfer: the empty state, the info card, the buy and refresh
// buttons, the message list and the reply field.
@Composable
internal fun devTransferDetailContent(
    d: DevTransferItem?,
    id: Int,
    navController: NavHostController,
    state: State<UiState<DevTransferItem>>,
    vm: DevTransferViewModel,
    msgs: State<List<DevTransferMessage>>,
    reply: MutableState<String>,
) {
    // With no detail, the placeholder text is chosen in order: the loading text while loading,
    // then the error text, then a not-found text. For example, loading false and error null gives
    // the not-found text.
    if (d == null) {
        PageShell(title = "转让详情", navController = navController, subtitle = "开发者 API · 转让 #$id") {
            val s = state.value
            EmptyState(if (s.loading) "加载中…" else (s.error ?: "转让不存在"))
        }
        // Returning early skips the full page, so nothing below reads d while it is null.
        return
    }
    PageShell(title = "转让详情", navController = navController, subtitle = "开发者 API · 转让 #$id") {
        // weight(1f) gives the list the space left over, which keeps the reply bar pinned below
        // it.
        LazyColumn(modifier = Modifier.fillMaxWidth().weight(1f), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            item { GlassCard(modifier = Modifier.fillMaxWidth()) {
                InfoLine("产品", d.productName.ifBlank { "-" })
                // The price goes through Fmt.money and is the only info value drawn in the
                // highlight color. The others fall back to the title color.
                InfoLine("转让价", Fmt.money(d.price), valueColor = Purple)
                InfoLine("主机账号", d.hostUser.ifBlank { "-" })
                InfoLine("开通", d.atime.ifBlank { "-" })
                InfoLine("到期", d.ztime.ifBlank { "-" })
                // A blank status falls back to the same on-sale label that TransferItemCard uses.
                InfoLine("状态", d.statusText.ifBlank { "在售" })
            } }
            item { Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                // The callback given to buy pops the back stack. When it runs depends on the view
                // model's buy.
                GradientButton("购买此主机", modifier = Modifier.weight(1f), leadingIcon = Icons.Default.ShoppingCart, onClick = { vm.buyAndPopBack(id, navController) })
                // Refresh repeats the same two calls as the LaunchedEffect, so the detail and the
                // messages reload together.
                OutlineButton("刷新详情", modifier = Modifier.weight(1f), onClick = { vm.loadDetail(id); vm.loadMessages(id) })
                OutlineButton("取消转让", modifier = Modifier.weight(1f), onClick = { vm.cancel(id) })
            } }
            item { SectionTitle("互动") }
            // The message list is non-null here. An empty list adds a placeholder item before the
            // zero message rows.
            if (msgs.value.isEmpty()) { item { EmptyState("暂无消息") } }
            // Keys are built from message ids, so those ids must be unique within the thread.
            items(msgs.value, key = { "xmsg_" + it.id }) { m -> MessageRow(m.content, m.userName, m.time) }
        }
        Column(modifier = Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                val isDark = LocalIsDark.current
                // The colors match DevNumberInput. This field has a fixed 50dp height and is not
                // set to single line.
                OutlinedTextField(value = reply.value, onValueChange = { reply.value = it }, modifier = Modifier.weight(1f).height(50.dp), shape = RoundedCornerShape(14.dp),
                    colors = OutlinedTextFieldDefaults.colors(focusedTextColor = if (isDark) Color(0xFFF1EDFF) else Color.Black, unfocusedTextColor = if (isDark) Color(0xFFF1EDFF) else Color.Black,
                        focusedContainerColor = if (isDark) Color(0x1AFFFFFF) else Color(0x0A000000), unfocusedContainerColor = if (isDark) Color(0x0DFFFFFF) else Color(0x0A000000),
                        focusedBorderColor = LocalAccent.current, unfocusedBorderColor = Color(if (isDark) 0x33FFFFFF else 0x14000000)),
                    placeholder = { Text("回复…") })
                Spacer(Modifier.width(8.dp))
                // The send icon passes the current text to the view model and then clears the
                // field.
                IconButton(onClick = { sendReplyAndClear(vm, id, reply) }) { Icon(Icons.AutoMirrored.Filled.Send, null) }
            }
        }
    }
}

// Card for one transfer item: product name, seller, dates, price and status.
@Composable
fun TransferItemCard(item: DevTransferItem, onBuy: () -> Unit, purchasing: Boolean) {
    // The whole card is clickable and calls onBuy. Both lists pass navigation to the detail page
    // through it.
    GlassCard(onClick = onBuy) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = item.productName.ifBlank { "转让主机 #${item.id}" },
                    color = titleColor(),
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1
                )
                Spacer(modifier = Modifier.height(4.dp))
                Text(
                    text = "卖家 ${item.sellerName.ifBlank { "-" }} · QQ ${item.sellerQq.ifBlank { "-" }}",
                    color = textMuted,
                    fontSize = 11.sp
                )
                Spacer(modifier = Modifier.height(3.dp))
                Text(
                    text = "开通 ${item.atime.ifBlank { "-" }} · 到期 ${item.ztime.ifBlank { "-" }}",
                    color = textMuted,
                    fontSize = 11.sp
                )
            }
            Column(horizontalAlignment = Alignment.End) {
                Text(
                    text = Fmt.money(item.price),
                    color = purple,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(modifier = Modifier.height(4.dp))
                StatusChip(
                    text = item.statusText.ifBlank { "在售" },
                    color = success
                )
            }
        }
    }
}

private fun DevTransferViewModel.buyAndPopBack(id: Int, navController: NavHostController) {
    // The callback passed to buy pops the back stack, which returns to the list after a purchase.
    buy(id) { navController.popBackStack() }
}

private fun sendReplyAndClear(vm: DevTransferViewModel, id: Int, reply: MutableState<String>) {
    // The text is read before clearing, so the send gets what was typed. The field empties right
    // after the call returns, without waiting for any result.
    vm.sendMessage(id, reply.value)
    reply.value = ""
}

@Composable
private fun PublishDialog(vm: DevTransferViewModel, onClose: () -> Unit) {
    // The dialog collects myState itself, so its host list follows the same data as the "mine"
    // tab.
    val mine by vm.myState.collectAsState()
    // The selection, price and contact live only while the dialog is composed. Closing it drops
    // them, so each opening starts empty.
    val selectedId = remember { mutableStateOf<Int?>(null) }
    val price = remember { mutableStateOf("") }
    val contact = remember { mutableStateOf("") }
    // Null data or a null sellable list becomes empty, and the content then shows a hint instead
    // of the picker.
    val orders: List<DevSellableOrder> = mine.data?.sellableOrders ?: emptyList()

    // Tapping outside or pressing back calls onClose, the same as the cancel button.
    AlertDialog(
        onDismissRequest = onClose,
        confirmButton = { PublishConfirmButton(vm, onClose, selectedId, price, contact) },
        dismissButton = { PublishDismissButton(onClose) },
        title = { Text("发布转让") },
        text = { PublishDialogContent(orders, selectedId, price, contact) }
    )
}

@Composable
private fun PublishDialogContent(
    orders: List<DevSellableOrder>,
    selectedId: MutableState<Int?>,
    price: MutableState<String>,
    contact: MutableState<String>
) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        if (orders.isEmpty()) {
            Text("暂无可转让的主机，请先在「我的」中查看。", color = TextMuted, fontSize = 13.sp)
        } else {
            Text("选择主机", color = TextMuted, fontSize = 12.sp)
            // The fixed 140dp height bounds the picker list inside the dialog and keeps the price
            // and contact fields below it in view.
            LazyColumn(
                Modifier.fillMaxWidth().height(140.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                items(orders.size, key = { "po_" + orders[it].id }) { i ->
                    val o = orders[i]
                    // Only one host is selected at a time, because selection compares one stored
                    // id against each row's id.
                    val sel = selectedId.value == o.id
                    // Both the card click and the radio button set the same id, so tapping
                    // anywhere on the row selects it.
                    GlassCard(Modifier.fillMaxWidth().clickable { selectedId.value = o.id }) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            RadioButton(selected = sel, onClick = { selectedId.value = o.id })
                            Spacer(Modifier.width(8.dp))
                            Text("#${o.id}  ${o.productName.ifBlank { "主机" }}", Modifier.weight(1f), fontSize = 14.sp)
                        }
                    }
                }
            }
            // No keyboard type or filter is set, so any text can be typed. The price is checked
            // only when confirming.
            DevNumberInput(price.value, { price.value = it }, "转让价（元）")
            // The contact text also uses DevNumberInput and is passed to publish unchecked. It may
            // be empty.
            DevNumberInput(contact.value, { contact.value = it }, "联系方式（QQ / 微信，展示给买家）")
        }
    }
}

// Publishes only when an item is selected and the price parses as a number.
@Composable
private fun PublishConfirmButton(
    vm: DevTransferViewModel, onClose: () -> Unit,
    selectedId: MutableState<Int?>, price: MutableState<String>, contact: MutableState<String>,
) {
    // Example: price "12.5" parses to 12.5 and publishes, while "" or "abc" gives null, so the tap
    // does nothing and the dialog stays open. On success the dialog closes, then loadMine
    // refreshes the tab.
    TextButton(onClick = {
        val sid = selectedId.value
        val p = price.value.toDoubleOrNull()
        if (sid != null && p != null) vm.publish(sid, p, contact.value) { onClose(); vm.loadMine() }
    }) { Text("发布", fontWeight = FontWeight.Bold) }
}

@Composable
private fun PublishDismissButton(onClose: () -> Unit) {
    // Cancel only closes the dialog. The typed values are dropped along with it.
    TextButton(onClick = onClose) { Text("取消") }
}

// =====================================================================
//  小件
// =====================================================================

@Composable
internal fun TabChip(text: String, active: Boolean, onClick: () -> Unit) {
    // The active chip is filled with the theme accent and uses bold white text, while inactive
    // chips use muted normal text.
    val accent = LocalAccent.current
    // Clip comes first so the background and the click ripple take the rounded shape. Padding
    // comes last so the padded area is clickable too. Radius.pill turns the chip into a pill.
    // Inactive chips use a faint ARGB overlay: white at alpha 0x1A in dark mode, black at 0x0A in
    // light mode.
    Box(
        Modifier
            .clip(RoundedCornerShape(Radius.pill))
            .background(if (active) accent else Color(if (LocalIsDark.current) 0x1AFFFFFF else 0x0A000000))
            .clickable(onClick = onClick)
            .padding(horizontal = 18.dp, vertical = 8.dp),
    ) {
        Text(
            text,
            fontSize = 13.sp,
            fontWeight = if (active) FontWeight.Bold else FontWeight.Normal,
            color = if (active) Color.White else TextMuted,
        )
    }
}

@Composable
internal fun DevNumberInput(value: String, onChange: (String) -> Unit, placeholder: String) {
    // The field only displays the value it is given and reports edits through onChange. The caller
    // owns the text.
    val dark = LocalIsDark.current
    val accent = LocalAccent.current
    // singleLine keeps the field one line high, which differs from the reply field.
    OutlinedTextField(
        value = value, onValueChange = onChange, modifier = Modifier.fillMaxWidth(),
        placeholder = { Text(placeholder, fontSize = 13.sp, color = TextMuted) },
        singleLine = true,
        shape = RoundedCornerShape(14.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = if (dark) Color(0xFFF1EDFF) else Color.Black,
            unfocusedTextColor = if (dark) Color(0xFFF1EDFF) else Color.Black,
            focusedContainerColor = if (dark) Color(0x1AFFFFFF) else Color(0x0A000000),
            unfocusedContainerColor = Color(if (dark) 0x0DFFFFFF else 0x0A000000),
            focusedBorderColor = accent,
            unfocusedBorderColor = Color(if (dark) 0x33FFFFFF else 0x14000000),
        ),
    )
}

// A null valueColor falls back to the theme's title color.
@Composable
private fun InfoLine(label: String, value: String, valueColor: Color? = null) {
    // Each row is one label and value pair with vertical padding, stacked inside the detail card.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 7.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The fixed 72dp label width lines up all values in one column, whatever the label length.
        Text(label, modifier = Modifier.width(72.dp), color = textMuted, fontSize = 13.sp)
        // The value takes the rest of the row and is clamped to one line.
        Text(
            value,
            modifier = Modifier.weight(1f),
            color = valueColor ?: titleColor(),
            fontSize = 13.sp,
            maxLines = 1
        )
    }
}

@Composable
fun MessageRow(content: String, user: String, time: String) {
    // Each message is drawn in its own full-width card.
    GlassCard(modifier = Modifier.fillMaxWidth()) { MessageRowContent(content, user, time) }
}

// Content block of a message row: the sender name, the time and the message text.
@Composable
private fun ColumnScope.MessageRowContent(content: String, user: String, time: String) {
    Row(verticalAlignment = Alignment.Top) {
        Column(modifier = Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A blank user name falls back to a generic label, shown in the accent color.
                Text(text = user.ifBlank { "用户" }, color = localAccent.current, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                Spacer(modifier = Modifier.width(8.dp))
                Text(text = time.ifBlank { "" }, color = textMuted, fontSize = 10.sp)
            }
            Spacer(modifier = Modifier.height(4.dp))
            // The message body has no line limit, so long messages wrap in full.
            Text(text = content, color = titleColor(), fontSize = 13.sp, lineHeight = 18.sp)
        }
    }
}

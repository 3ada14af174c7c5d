/*
 * Shows a domain marketplace screen with two tabs: a shop list that can be searched and bought
 * from, and a list of the user's own listed domains that can be delisted. DomainScreen owns the UI
 * state holders: the tab index, the search keyword, the add-dialog flag and the two
 * pending-confirmation items. It passes them down to DomainScreenPage and the dialog helpers,
 * which read and write them directly. Data comes only from DomainViewModel's listState and
 * mineState flows, which are collected into Compose state. User actions go back through vm.load,
 * vm.buy, vm.del and vm.add. A non-null confirmBuy or confirmDel item is what makes its dialog
 * appear, and setting it back to null closes it.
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Sell
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextFieldColors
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.melteno.sdupan.core.Fmt
import com.melteno.sdupan.data.model.DomainItem
import com.melteno.sdupan.data.model.DomainListData
import com.melteno.sdupan.ui.components.EmptyState
import com.melteno.sdupan.ui.components.GlassCard
import com.melteno.sdupan.ui.components.StatusChip
import com.melteno.sdupan.ui.components.titleColor
import com.melteno.sdupan.ui.theme.LocalAccent
import com.melteno.sdupan.ui.theme.LocalIsDark
import com.melteno.sdupan.ui.theme.Radius
import com.melteno.sdupan.ui.theme.blue
import com.melteno.sdupan.ui.theme.danger
import com.melteno.sdupan.ui.theme.localAccent
import com.melteno.sdupan.ui.theme.purple
import com.melteno.sdupan.ui.theme.success
import com.melteno.sdupan.ui.theme.textMuted
import com.melteno.sdupan.ui.theme.warning
import com.melteno.sdupan.ui.vm.DomainViewModel
import com.melteno.sdupan.ui.vm.UiState

@Composable
fun DomainScreen(navController: NavHostController, vm: DomainViewModel = viewModel()) {
    // Selected tab index: 0 is the shop list and 1 is the user's own list. Only these two values
    // are ever written, by the two TabChips.
    val tab = remember { mutableStateOf(0) }
    // Search text for the shop tab. It is stored already trimmed and is only sent to the view
    // model when the search button or the IME search action fires, not on every keystroke.
    val keyword = remember { mutableStateOf("") }
    val addOpen = remember { mutableStateOf(false) }
    // Domain awaiting purchase confirmation. A shop row's buy tap sets it, which shows the
    // purchase dialog; the dialog's buttons and dismiss reset it to null.
    val confirmBuy = remember { mutableStateOf<DomainItem?>(null) }
    // Domain awaiting delisting confirmation, set by the delete button in a mine row. It works the
    // same way as confirmBuy.
    val confirmDel = remember { mutableStateOf<DomainItem?>(null) }
    // Collected as State so that every new UiState emitted by the view model recomposes the lists.
    val listState = vm.listState.collectAsState()
    val mineState = vm.mineState.collectAsState()

    // Keyed on Unit, so both lists are fetched once when the screen first enters composition, not
    // on recomposition. load() is called here without a keyword, while the search path passes one.
    LaunchedEffect(Unit) {
        vm.load()
        vm.loadMine()
    }

    // The sell button goes into the shell's actions slot. It only flips addOpen, and the add
    // dialog further down reacts to that flag.
    PageShell(title = "域名商城", navController = navController,
        subtitle = "好域名不等人 · 支持余额直接购买",
        actions = { DomainSellButton(addOpen) }) {
        DomainScreenPage(tab, keyword, vm, listState, confirmBuy, mineState, confirmDel)
    }

    // Purchase confirmation
    val cb = confirmBuyItem(confirmBuy)
    // Read from state during composition, so setting confirmBuy from a row tap recomposes and
    // shows this dialog with that item.
    if (cb != null) {
        // Dismissing by tapping outside or pressing back clears the item without calling the view
        // model.
        AlertDialog(
            onDismissRequest = { setConfirmBuy(confirmBuy, null) },
            confirmButton = { BuyButton(vm, cb, confirmBuy) },
            dismissButton = { CancelBuyButton(confirmBuy) },
            title = { Text("确认购买") },
            text = { DomainInfo(cb) }
        )
    }

    // Delisting confirmation
    val cd = confirmDelItem(confirmDel)
    // Same pattern as the purchase dialog, driven by confirmDel instead.
    if (cd != null) {
        AlertDialog(
            onDismissRequest = { setConfirmDel(confirmDel, null) },
            confirmButton = { DeleteButton(vm, cd, confirmDel) },
            dismissButton = { CancelDeleteButton(confirmDel) },
            title = { Text("确认下架") },
            text = { DeleteConfirmText(cd) }
        )
    }

    // The add dialog exists only while addOpen is true. Its field state is remembered inside the
    // dialog, so closing and reopening it starts with empty fields.
    if (isAddOpen(addOpen)) {
        AddDomainDialog(
            onDismiss = { setAddOpen(addOpen, false) },
            onConfirm = { d, price, desc -> addDomain(vm, addOpen, d, price, desc) }
        )
    }
}

/**
 * Thin wrappers that read or write the screen's MutableState holders, so the callbacks further
 * down can take the holder itself rather than a captured value.
 */
private fun tabValue(tabState: MutableState<Int>): Int = tabState.value

private fun setTab(tabState: MutableState<Int>, value: Int) {
    tabState.value = value
}

private fun keywordValue(keywordState: MutableState<String>): String = keywordState.value

private fun setKeyword(keywordState: MutableState<String>, value: String) {
    keywordState.value = value
}

private fun isAddOpen(addOpenState: MutableState<Boolean>): Boolean = addOpenState.value

private fun setAddOpen(addOpenState: MutableState<Boolean>, value: Boolean) {
    addOpenState.value = value
}

private fun confirmBuyItem(confirmBuyState: MutableState<DomainItem?>): DomainItem? = confirmBuyState.value

private fun setConfirmBuy(confirmBuyState: MutableState<DomainItem?>, item: DomainItem?) {
    confirmBuyState.value = item
}

private fun confirmDelItem(confirmDelState: MutableState<DomainItem?>): DomainItem? = confirmDelState.value

private fun setConfirmDel(confirmDelState: MutableState<DomainItem?>, item: DomainItem?) {
    confirmDelState.value = item
}

private fun listValue(listState: State<UiState<DomainListData>>): UiState<DomainListData> = listState.value

private fun mineValue(mineState: State<UiState<DomainListData>>): UiState<DomainListData> = mineState.value

/*
 * Body of the domain page: the two tabs, the search field on the shop tab,
 * and the list, spinner or empty message for the selected tab.
 */
@Composable
private fun ColumnScope.DomainScreenPage(
    tab: MutableState<Int>,
    keyword: MutableState<String>,
    vm: DomainViewModel,
    listState: State<UiState<DomainListData>>,
    confirmBuy: MutableState<DomainItem?>,
    mineState: State<UiState<DomainListData>>,
    confirmDel: MutableState<DomainItem?>
) {
    Column(modifier = Modifier.fillMaxSize()) {
        // ---- Tabs ----
        Row(
            modifier = Modifier.padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Both chips get weight(1f), so they share the row width equally.
            TabChip("域名商城", tab.value == 0, Modifier.weight(1f)) {
                tab.value = 0
            }
            TabChip("我的域名", tab.value == 1, Modifier.weight(1f)) {
                tab.value = 1
            }
        }
        Spacer(Modifier.height(12.dp))

        // The search field is composed only on the shop tab, so the keyword has no visible effect
        // on the mine tab.
        if (tab.value == 0) {
            OutlinedTextField(
                value = keyword.value,
                onValueChange = { keyword.value = it.trim() },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                placeholder = { Text("根据域名关键词查找商城") },
                leadingIcon = { Icon(Icons.Filled.Search, null) },
                trailingIcon = {
                    Box(
                        modifier = Modifier
                            .padding(end = 6.dp)
                            .clip(RoundedCornerShape(Radius.pill))
                            .background(localAccent.current)
                            .clickable { loadDomains(vm, keyword) }
                            .padding(horizontal = 12.dp, vertical = 5.dp)
                    ) { Text("搜索", color = Color.White, fontSize = 12.sp) }
                },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = { loadDomains(vm, keyword) }),
                singleLine = true,
                shape = RoundedCornerShape(Radius.md),
                colors = domainFieldColors()
            )
            Spacer(Modifier.height(12.dp))
        }

        // weight(1f) gives the list area all the height left under the tabs and search field, so
        // the LazyColumn scrolls inside it.
        Box(modifier = Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.TopStart) {
            if (tab.value == 0) {
                val state = listState.value
                // A null data payload, for example before the first response, is treated as an
                // empty list.
                val list = state.data?.list ?: emptyList()
                when {
                    // The spinner appears only while loading with no data yet. On a reload that
                    // already has data, the old list stays visible instead. This check must come
                    // before list.isEmpty(), or a first load would briefly show the empty message.
                    state.loading && state.data == null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(color = localAccent.current)
                    }
                    // Reached when not in a first load and the list is empty, which includes the
                    // case where data is still null after loading has stopped.
                    list.isEmpty() -> EmptyState("没有找到匹配的域名", icon = Icons.Filled.Language)
                    else -> LazyColumn(
                        modifier = Modifier.fillMaxWidth(),
                        contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 28.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        // Items are addressed by index with no key. A tap stores that row's item
                        // in confirmBuy, which opens the purchase dialog rather than buying
                        // directly.
                        items(list.size) { i ->
                            val d = list[i]
                            ShopDomainRow(d) { confirmBuy.value = d }
                        }
                    }
                }
            } else {
                // Mirrors the shop branch but reads mineState and renders MineDomainRow.
                val mine = mineState.value
                val list = mine.data?.list ?: emptyList()
                when {
                    mine.loading && mine.data == null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(color = localAccent.current)
                    }
                    list.isEmpty() -> EmptyState("您还没有挂售域名，点击右上角上架", icon = Icons.Filled.Sell)
                    else -> LazyColumn(
                        modifier = Modifier.fillMaxWidth(),
                        contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 28.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        items(list.size) { i ->
                            val d = list[i]
                            // The delete icon only stages the item in confirmDel; vm.del runs from
                            // the dialog.
                            MineDomainRow(d) { confirmDel.value = d }
                        }
                    }
                }
            }
        }
    }
}

// Pill-shaped "sell" button on the domain screen; tapping it sets [addOpen] to true.
@Composable
private fun DomainSellButton(addOpen: MutableState<Boolean>) {
    // Remembered without keys. This works because addOpen is the same remembered state object on
    // every recomposition, so the lambda stays valid.
    val onClick: () -> Unit = remember { { addOpen.value = true } }
    Box(
        Modifier.clip(RoundedCornerShape(Radius.pill)).background(LocalAccent.current)
            .clickable(onClick = onClick).padding(horizontal = 12.dp, vertical = 6.dp),
    ) {
        Text("我要出售", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
    }
}

private fun loadDomains(vm: DomainViewModel, keyword: MutableState<String>) {
    // Reads the keyword at call time, so the latest typed text is what gets searched.
    vm.load(keywordValue(keyword))
}

@Composable
private fun DomainInfo(item: DomainItem) {
    Column {
        Text("域名：${item.domain}", fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(4.dp))
        // The price is formatted by Fmt.money, the same formatter the list rows use, so the dialog
        // matches the row.
        Text("价格：${Fmt.money(item.price)}", color = danger, fontSize = 14.sp)
        Spacer(Modifier.height(6.dp))
        Text("购买成功后域名将过户至您的账户，请确保余额充足。", color = textMuted, fontSize = 12.sp)
    }
}

@Composable
private fun BuyButton(vm: DomainViewModel, item: DomainItem, confirmBuy: MutableState<DomainItem?>) {
    // Keyed on vm and item so that a different pending item gets a fresh lambda. confirmBuy is not
    // a key, but it is the same state object for the screen's lifetime.
    val onClick = remember(vm, item) { { buyDomain(vm, item, confirmBuy) } }
    TextButton(
        onClick = onClick,
        content = { Text("确定购买") },
    )
}

/**
 * vm.buy is fired and the dialog is closed right away, without waiting for the purchase result.
 * This differs from addDomain, which closes only in the view model's callback.
 */
private fun buyDomain(vm: DomainViewModel, item: DomainItem, confirmBuy: MutableState<DomainItem?>) {
    vm.buy(item.id)
    setConfirmBuy(confirmBuy, null)
}

@Composable
private fun CancelBuyButton(confirmBuy: MutableState<DomainItem?>) {
    // Cancel only clears the pending item; nothing is sent to the view model.
    val onClick = remember { { setConfirmBuy(confirmBuy, null) } }
    TextButton(
        onClick = onClick,
        content = { Text("取消") },
    )
}

@Composable
private fun DeleteConfirmText(item: DomainItem) {
    // The target domain is quoted in the message so the user can see which entry will be delisted.
    Text("确定下架「${item.domain}」吗？下架后将从域名商城移除。", fontSize = 14.sp)
}

@Composable
private fun DeleteButton(vm: DomainViewModel, item: DomainItem, confirmDel: MutableState<DomainItem?>) {
    // Same keying as BuyButton: a new lambda for each vm and item pair.
    val onClick = remember(vm, item) { { deleteDomain(vm, item, confirmDel) } }
    TextButton(
        onClick = onClick,
        content = { Text("确定下架", color = danger) },
    )
}

private fun deleteDomain(vm: DomainViewModel, item: DomainItem, confirmDel: MutableState<DomainItem?>) {
    // Delete is requested by id, and the dialog closes immediately afterwards.
    vm.del(item.id)
    setConfirmDel(confirmDel, null)
}

@Composable
private fun CancelDeleteButton(confirmDel: MutableState<DomainItem?>) {
    // Clearing confirmDel hides the delisting dialog with no other effect.
    val onClick = remember { { setConfirmDel(confirmDel, null) } }
    TextButton(
        onClick = onClick,
        content = { Text("取消") },
    )
}

// Closes the add dialog once the view model reports the domain was added.
private fun addDomain(vm: DomainViewModel, addOpen: MutableState<Boolean>, d: String, price: Double, desc: String) {
    // The dialog only closes inside the callback given to vm.add. If the view model does not call
    // it, the dialog stays open with its input intact.
    vm.add(d, price, desc) { setAddOpen(addOpen, false) }
}

// The add-domain dialog and its fields.
@Composable
private fun AddDomainDialog(onDismiss: () -> Unit, onConfirm: (String, Double, String) -> Unit) {
    // The domain and description are kept as MutableState objects, not just delegates, because the
    // confirm button reads their .value at click time. Price needs only a delegate because its
    // parsed number is passed down.
    val domainState = remember { mutableStateOf("") }
    var domain by domainState
    var price by remember { mutableStateOf("") }
    val descState = remember { mutableStateOf("") }
    var desc by descState
    // Example: "388" parses to 388.0. An empty string, "." or "1..2" fails to parse and becomes
    // 0.0.
    val priceValue = price.toDoubleOrNull() ?: 0.0
    // Submission requires a non-blank domain and a price above zero. A price that fails to parse
    // counts as 0.0, so it keeps the button disabled.
    val valid = domain.isNotBlank() && priceValue > 0
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { addDomainDialogConfirm(priceValue, domainState, descState, valid, onConfirm) },
        dismissButton = { addDomainDialogDismiss(onDismiss) },
        title = { Text("申请可售域名") },
        text = {
            Column(modifier = Modifier.heightIn(max = 400.dp).verticalScroll(rememberScrollState())) {
                Text("域名", fontSize = 13.sp, fontWeight = FontWeight.SemiBold, color = titleColor())
                Spacer(Modifier.height(6.dp))
                OutlinedTextField(
                    value = domain,
                    onValueChange = { domain = it.trim() },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text("example.com") },
                    singleLine = true,
                    shape = RoundedCornerShape(Radius.md),
                    colors = domainFieldColors(),
                )
                Spacer(Modifier.height(12.dp))
                Text("售价（元）", fontSize = 13.sp, fontWeight = FontWeight.SemiBold, color = titleColor())
                Spacer(Modifier.height(6.dp))
                OutlinedTextField(
                    value = price,
                    onValueChange = { v ->
                        val filtered = buildString {
                            for (c in v) {
                                if (c.isDigit() || c == '.') append(c)
                            }
                        }
                        price = filtered
                    },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text("例如 388") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    singleLine = true,
                    shape = RoundedCornerShape(Radius.md),
                    colors = domainFieldColors(),
                )
                Spacer(Modifier.height(12.dp))
                Text("描述（可选）", fontSize = 13.sp, fontWeight = FontWeight.SemiBold, color = titleColor())
                Spacer(Modifier.height(6.dp))
                OutlinedTextField(
                    value = desc,
                    onValueChange = { desc = it },
                    modifier = Modifier.fillMaxWidth().heightIn(min = 88.dp),
                    placeholder = { Text("该二级域用途/承载地址等") },
                    singleLine = false,
                    shape = RoundedCornerShape(Radius.md),
                    colors = domainFieldColors(),
                )
                Spacer(Modifier.height(8.dp))
                Text(
                    "提交后需等待管理员审核，审核通过后才会出现在域名商城。",
                    fontSize = 11.sp,
                    color = textMuted,
                )
            }
        },
    )
}

@Composable
private fun addDomainDialogConfirm(
    priceValue: Double,
    domain: MutableState<String>,
    desc: MutableState<String>,
    valid: Boolean,
    onConfirm: (domain: String, price: Double, desc: String) -> Unit,
) {
    // Keyed on onConfirm and priceValue, so a price edit rebuilds the lambda. The domain and
    // description are not keys because they are read through .value when clicked, which always
    // gives the current text.
    val submit = remember(onConfirm, priceValue) {
        {
            onConfirm(
                domain.value.trim(),
                priceValue,
                desc.value.trim(),
            )
        }
    }
    // Disabled while the input is invalid, and the label turns muted to match, so an invalid form
    // cannot submit.
    TextButton(onClick = submit, enabled = valid) {
        Text("提交上架", color = if (valid) LocalAccent.current else textMuted)
    }
}

@Composable
private fun addDomainDialogDismiss(onDismiss: () -> Unit) {
    TextButton(onClick = onDismiss) { Text("取消") }
}

@Composable
private fun domainFieldColors(): TextFieldColors {
    // Read from composition locals, so the field colours follow the current accent and theme mode.
    val accent = LocalAccent.current
    val isDark = LocalIsDark.current
    return OutlinedTextFieldDefaults.colors(
        focusedTextColor = titleColor(),
        unfocusedTextColor = titleColor(),
        focusedContainerColor = Color.Transparent,
        unfocusedContainerColor = Color.Transparent,
        focusedBorderColor = accent,
        unfocusedBorderColor = if (isDark) Color(0x33FFFFFF) else Color(0x22000000),
    )
}

@Composable
private fun ShopDomainRow(item: DomainItem, onBuy: () -> Unit) {
    // Each shop entry sits in its own GlassCard, and the row content is a ColumnScope extension so
    // it lays out inside that card.
    GlassCard(modifier = Modifier.fillMaxWidth(), padding = 14.dp) {
        ShopDomainRowContent(item, onBuy)
    }
}

@Composable
private fun ColumnScope.ShopDomainRowContent(item: DomainItem, onBuy: () -> Unit) {                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(Modifier.size(44.dp).background(blue.copy(0.13f), RoundedCornerShape(Radius.sm)), contentAlignment = Alignment.Center) {
                        Icon(Icons.Filled.Language, null, Modifier.size(22.dp), tint = blue)
                    }
                    Spacer(Modifier.width(12.dp))
                    Column(Modifier.weight(1f)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(item.domain, color = titleColor(), fontSize = 15.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                            // The verified badge is shown only when a registrar value is present.
                            if (item.registrar.isNotBlank()) { Spacer(Modifier.width(6.dp)); Icon(Icons.Filled.Verified, null, Modifier.size(14.dp), tint = success) }
                        }
                        Spacer(Modifier.height(4.dp))
                        // The description wins when it is non-blank. Otherwise a registrar line is
                        // shown, with a fixed fallback when the registrar is also blank. For
                        // example, blank description and registrar "abc" shows the registrar line
                        // with "abc".
                        Text(item.description.ifBlank { "注册商：${item.registrar.ifBlank { "未知" }}" }, color = textMuted, fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    }
                    Spacer(Modifier.width(8.dp))
                    Column(horizontalAlignment = Alignment.End) {
                        Text(Fmt.money(item.price), color = danger, fontSize = 16.sp, fontWeight = FontWeight.ExtraBold)
                        Spacer(Modifier.height(6.dp))
                        // The buy pill calls onBuy, which DomainScreenPage wires to store the item
                        // in confirmBuy.
                        Box(Modifier.clip(RoundedCornerShape(Radius.pill)).background(localAccent.current).clickable(onClick = onBuy).padding(horizontal = 14.dp, vertical = 6.dp)) {
                            Text("购买", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Medium)
                        }
                    }
                }
}

@Composable
private fun MineDomainRow(item: DomainItem, onDel: () -> Unit) {
    // Maps status codes 1, 2 and 3 to the success, warning and danger colours. Any other code,
    // including unlisted ones, falls back to purple.
    val statusColor = when (item.status) { 1 -> success; 2 -> warning; 3 -> danger; else -> purple }

    GlassCard(Modifier.fillMaxWidth(), padding = 14.dp) {
        MineDomainRowContent(onDel, item, statusColor)
    }
}

// Row content of one domain entry in the mine list: the title, the status
// chip, the price line and the delete button.
@Composable
private fun ColumnScope.MineDomainRowContent(
    onDel: () -> Unit,
    item: DomainItem,
    statusColor: Color,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    item.domain,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                    color = titleColor(),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f),
                )
                Spacer(Modifier.width(8.dp))
                // A blank statusText falls back to a fixed pending label, while the chip colour
                // still comes from the numeric status.
                StatusChip(item.statusText.ifBlank { "待审核" }, statusColor)
            }
            Spacer(Modifier.height(5.dp))
            Text(
                "售价 ${Fmt.money(item.price)} · 上架 ${item.createTime.ifBlank { "-" }}",
                fontSize = 11.sp,
                color = textMuted,
            )
        }
        Spacer(Modifier.width(10.dp))
        Box(
            Modifier
                .size(34.dp)
                .background(danger.copy(0.12f), CircleShape)
                .clickable { onDel() },
            contentAlignment = Alignment.Center,
        ) {
            Icon(Icons.Filled.Delete, contentDescription = null, tint = danger, modifier = Modifier.size(17.dp))
        }
    }
}

// Pill-shaped chip used to switch between domain lists.
@Composable
private fun TabChip(text: String, active: Boolean, modifier: Modifier = Modifier, onClick: () -> Unit) {
    val accent = LocalAccent.current
    Box(
        modifier = modifier.clip(RoundedCornerShape(Radius.pill))
            .background(if (active) accent else accent.copy(alpha = 0.10f)).clickable(onClick = onClick).padding(vertical = 9.dp),
        contentAlignment = Alignment.Center,
    ) { Text(text, color = if (active) Color.White else accent, fontSize = 13.sp, fontWeight = if (active) FontWeight.SemiBold else FontWeight.Normal) }
}

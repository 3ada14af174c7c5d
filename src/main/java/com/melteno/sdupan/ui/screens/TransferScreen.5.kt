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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Dns
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.melteno.sdupan.core.Fmt
import com.melteno.sdupan.data.model.TransferItem
import com.melteno.sdupan.ui.components.Empty
import com.melteno.sdupan.ui.components.GlassCard
import com.melteno.sdupan.ui.components.titleColor
import com.melteno.sdupan.ui.theme.LocalAccent
import com.melteno.sdupan.ui.theme.Radius
import com.melteno.sdupan.ui.theme.danger
import com.melteno.sdupan.ui.theme.pink
import com.melteno.sdupan.ui.theme.success
import com.melteno.sdupan.ui.theme.textMuted
import com.melteno.sdupan.ui.theme.textPrimary
import com.melteno.sdupan.ui.theme.warning

/**
 * Opt-in is needed because TopAppBar and PullToRefreshBox are experimental Material 3 APIs.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TransferScreen(onBack: () -> Unit) {
    val vm: TransferViewModel = viewModel()
    val state by vm.state.collectAsState()
    var tab by remember { mutableStateOf(0) } // 0 市场 1 我的
    var confirm by remember { mutableStateOf<TransferItem?>(null) }

    Column(modifier = Modifier.fillMaxSize()) {
        TopAppBar(
            title = { Text("二手交易", color = textPrimary, fontWeight = FontWeight.Bold) },
            navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.Filled.ArrowBack, "返回") } },
            actions = {
                IconButton(onClick = { vm.load(tab) }) {
                    Icon(Icons.Filled.Refresh, "刷新", tint = LocalAccent.current)
                }
            },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent)
        )
        TabRow(selectedTabIndex = tab, containerColor = Color.Transparent) {
            listOf("市场", "我的").forEachIndexed { i, t ->
                Tab(selected = tab == i, onClick = { tab = i; vm.load(i) },
                    text = { Text(t) })
            }
        }
        // The refresh indicator follows state.loading alone, so vm.load must clear that flag on
        // every outcome or the spinner stays up.
        PullToRefreshBox(
            isRefreshing = state.loading,
            onRefresh = { vm.load(tab) },
            modifier = Modifier.fillMaxSize()
        ) {
            LazyColumn(
                contentPadding = PaddingValues(12.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                modifier = Modifier.fillMaxSize()
            ) {
                // The placeholder appears only once loading has ended. This avoids a flash of the
                // empty message while the first fetch is still pending.
                if (state.items.isEmpty() && !state.loading) {
                    item { Empty(if (tab == 0) "市场暂无在售主机" else "你没有在售或历史记录") }
                }
                // Keys must be unique ids, because LazyColumn rejects duplicate keys. Both tabs
                // share one list, and the current tab decides which row type draws each item.
                items(state.items, key = { it.id }) { item ->
                    if (tab == 0) MarketRow(item, onBuy = { confirm = item })
                    else MineRow(item, onCancel = { vm.cancel(item.id) })
                }
                // Trailing blank space below the last row.
                item { Spacer(Modifier.height(72.dp)) }
            }
        }
    }

    // A purchase runs only from this dialog. Both buttons and dismissal clear confirm, so the
    // dialog closes right after vm.buy is called.
    confirm?.let { t ->
        AlertDialog(
            onDismissRequest = { confirm = null },
            title = { Text("确认购买") },
            text = { Text("即将通过面板余额购买「${t.productName.ifBlank { "主机 #${t.orderId}" }}」。\n" +
                "价格：${Fmt.money(t.price)}\n购买前请确认产品状态。") },
            confirmButton = { Button(onClick = { vm.buy(t.id); confirm = null }) { Text("确认购买") } },
            dismissButton = { TextButton(onClick = { confirm = null }) { Text("取消") } }
        )
    }
}

/**
 * A market listing with its price and a buy action. The row only reports the tap, and the caller
 * decides whether to confirm.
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
                // A blank product name falls back to the order id, the same label the purchase
                // dialog uses.
                Text(item.productName.ifBlank { "主机 #${item.orderId}" },
                    color = titleColor(), fontWeight = FontWeight.SemiBold, fontSize = 14.sp,
                    maxLines = 1, overflow = TextOverflow.Ellipsis)
                Spacer(Modifier.height(3.dp))
                // The region and its separator appear only when a region is present, e.g. "剩余 30
                // 天" alone for a blank region.
                Text((if (item.region.isNotBlank()) item.region + " · " else "") + "剩余 ${item.daysLeft} 天",
                    color = textMuted, fontSize = 11.sp)
                // A zero or negative original price hides this line entirely.
                if (item.originalPrice > 0) {
                    Spacer(Modifier.height(3.dp))
                    Text("原价 ${Fmt.money(item.originalPrice)}", color = textMuted, fontSize = 10.sp)
                }
            }
            Spacer(Modifier.width(8.dp))
            Column(horizontalAlignment = Alignment.End) {
                Text(Fmt.money(item.price), color = com.melteno.sdupan.ui.theme.danger,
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
 * One of the user's own listings, coloured by status, with cancel shown only when the item allows
 * it.
 */
@Composable
private fun MineRow(item: TransferItem, onCancel: () -> Unit) {
    // Statuses 1, 2 and 3 get distinct colours. Any other value, including unknown ones, falls
    // back to muted text.
    val statusColor = when (item.status) {
        1 -> com.melteno.sdupan.ui.theme.success
        2 -> com.melteno.sdupan.ui.theme.warning
        3 -> com.melteno.sdupan.ui.theme.danger
        else -> textMuted
    }
    GlassCard(Modifier.fillMaxWidth(), padding = 14.dp) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(item.productName.ifBlank { "主机 #${item.orderId}" },
                    color = titleColor(), fontWeight = FontWeight.SemiBold, fontSize = 14.sp,
                    maxLines = 1, overflow = TextOverflow.Ellipsis)
                Spacer(Modifier.height(3.dp))
                Text("${item.statusText} · ${Fmt.money(item.price)}", color = statusColor, fontSize = 12.sp)
            }
            // Cancel runs at once, with no confirmation step, and appears only when the item
            // allows it.
            if (item.canCancel) {
                Box(
                    Modifier.clip(RoundedCornerShape(Radius.pill))
                        .background(com.melteno.sdupan.ui.theme.warning.copy(alpha = 0.16f))
                        .clickable { onCancel() }
                        .padding(horizontal = 12.dp, vertical = 5.dp)
                ) { Text("取消挂卖", color = com.melteno.sdupan.ui.theme.warning, fontSize = 11.sp, fontWeight = FontWeight.Medium) }
            }
        }
    }
}

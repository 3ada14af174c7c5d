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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.melteno.sdupan.data.model.TransferItem
import com.melteno.sdupan.ui.vm.HostViewModel
import com.melteno.sdupan.ui.vm.TransferViewModel

@Composable
fun TransferScreen(
    navController: NavHostController,
    vm: TransferViewModel = viewModel(),
    hostVm: HostViewModel = viewModel()
) {
    // Index 0 is the market tab. Any other value falls to the "mine" branch below.
    val tab = remember { mutableStateOf(0) }  // 0 市场 1 我的
    val publishOpen = remember { mutableStateOf(false) }
    // Null means no purchase dialog. Otherwise it holds the market item awaiting confirmation.
    val confirmBuy = remember { mutableStateOf<TransferItem?>(null) }
    val marketState = vm.marketState.collectAsState()
    val mineState = vm.mineState.collectAsState()
    val hostState = hostVm.listState.collectAsState()

    // Keyed on Unit, so this runs once per entry into composition. Both tabs and the host list are
    // loaded up front, so switching tabs or opening the publish dialog does not trigger another
    // fetch.
    LaunchedEffect(Unit) { vm.loadMarket(); vm.loadMine(); hostVm.loadList() }

    PageShell(
        "主机转让", navController, body = "低价淘好机 · 闲置主机一键转手",
        actions = {
            TextButton(onClick = { publishOpen.value = true }) { Text("发布") }
        }
    ) {
        Column(Modifier.fillMaxWidth()) {
            // 自定义 Tab 行：激活态实色填充，非激活态 surfaceVariant 灰底
            Row(
                Modifier.fillMaxWidth().padding(horizontal = JhePadding.PageHorizontal, vertical = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // These indices must match the branches of the when below.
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
            when (tab.value) {
                0 -> {
                    val s = marketState.value
                    // Retry and load-more both call loadMarket, so any paging decision is made
                    // inside the view model.
                    JheStateContainer(
                        page = s.page, error = s.error,
                        empty = s.page.list.isEmpty(), emptyIcon = Icons.Filled.Storefront,
                        emptyText = "暂无转让主机",
                        padding = PaddingValues(horizontal = JhePadding.PageHorizontal, vertical = 8.dp),
                        onRetry = { vm.loadMarket() }, onLoadMore = { vm.loadMarket() }
                    ) { item ->
                        TransferCard(item) { confirmBuy.value = item }
                    }
                }
                else -> {
                    val s = mineState.value
                    // Unlike market cards, own listings call vm.confirm directly with no
                    // confirmation dialog.
                    JheStateContainer(
                        page = s.page, error = s.error,
                        empty = s.page.list.isEmpty(), emptyIcon = Icons.Filled.Storefront,
                        emptyText = "暂无我的转让",
                        padding = PaddingValues(horizontal = JhePadding.PageHorizontal, vertical = 8.dp),
                        onRetry = { vm.loadMine() }, onLoadMore = { vm.loadMine() }
                    ) { item ->
                        TransferCard(item, mine = true) { vm.confirm(item) }
                    }
                }
            }
        }
    }

    // The dialog captures the item at open time. Every exit path (confirm, cancel, outside
    // dismiss) resets confirmBuy to null, and confirm places the order before closing.
    confirmBuy.value?.let { cb ->
        AlertDialog(
            onDismissRequest = { confirmBuy.value = null },
            confirmButton = { TextButton(onClick = { vm.buy(cb); confirmBuy.value = null }) { Text("下单") } },
            dismissButton = { TextButton(onClick = { confirmBuy.value = null }) { Text("取消") } },
            title = { Text("确认购买", fontWeight = FontWeight.SemiBold) },
            text = {
                Column {
                    Text(cb.title ?: "无标题", fontWeight = FontWeight.SemiBold)
                    // Blank or null spec text is omitted entirely rather than shown as an empty
                    // line.
                    if (!cb.spec.isNullOrBlank()) Text(cb.spec, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    Spacer(Modifier.height(8.dp))
                    // A null detail renders as empty text.
                    AutoHighlightText(cb.detail.orEmpty())
                }
            }
        )
    }

    // The host list is read only while the dialog is open. A missing list becomes empty, and the
    // spinner shows only before the first data arrives, so a refresh keeps the existing hosts
    // visible.
    if (publishOpen.value) {
        val hosts = hostState.value.data?.list ?: emptyList()
        PublishDialog(
            hosts = hosts,
            loading = hostState.value.loading && hostState.value.data == null,
            onDismiss = { publishOpen.value = false },
            onConfirm = { orderId, price, contact ->
                vm.publish(orderId, price, contact)
                publishOpen.value = false
            }
        )
    }
}

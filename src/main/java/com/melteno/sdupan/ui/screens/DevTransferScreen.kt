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
import com.melteno.sdupan.ui.components.PillButton
import com.melteno.sdupan.ui.vm.DevTransferViewModel
import com.melteno.sdupan.ui.vm.UiState

@Composable
fun DevTransferScreen(
    navController: NavHostController,
    vm: DevTransferViewModel = viewModel()
) {
    // Only "market" and "mine" are ever assigned; any other value would fall into the "mine"
    // branches below.
    var tab by remember { mutableStateOf("market") }
    // The two tabs keep separate states, so returning to a tab shows its last result until the
    // reload triggered by the tab change replaces it.
    val market by vm.marketState.collectAsState()
    val mine by vm.myState.collectAsState()
    var showPublish by remember { mutableStateOf(false) }

    // Keyed on tab, so the list reloads on the first composition and on every tab switch,
    // including a switch back to a tab that was already loaded.
    LaunchedEffect(tab) { if (tab == "market") vm.loadMarket() else vm.loadMine() }

    RequireApiKey(navController) {
    PageShell(
        title = "转让市场",
        navController = navController,
        subtitle = "开发者 API · 主机转让",
        trailing = {
            if (tab == "mine") {
                // The publish action appears only on the "mine" tab.
                PillButton(text = "发布转让", onClick = { showPublish = true })
            }
        }
    ) {
        // Tab switcher
        Row(
            modifier = Modifier
                .background(Color.LightGray.copy(alpha = 0.1f), RoundedCornerShape(12.dp))
                .padding(4.dp)
        ) {
            TabChip("转让市场", tab == "market") { tab = "market" }
            TabChip("我的转让", tab == "mine") { tab = "mine" }
        }

        LazyColumn(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            if (tab == "market") {
                when (val s = market) {
                    is UiState.Loading -> item { LoadingBox() }
                    is UiState.Error -> item { ErrorBox(s.message) { vm.loadMarket() } }
                    is UiState.Success -> {
                        val items = s.data.list
                        // On an empty list the loop below adds nothing, so this box is the only
                        // item.
                        if (items.isEmpty()) item { EmptyBox("暂无开放的转让") }
                        items.forEach { item {
                            TransferMarketCard(item) {
                                navController.navigate(Routes.transferDetail(item.id))
                            }
                        } }
                    }
                }
            } else {
                when (val s = mine) {
                    is UiState.Loading -> item { LoadingBox() }
                    is UiState.Error -> item { ErrorBox(s.message) { vm.loadMine() } }
                    is UiState.Success -> {
                        val own = s.data
                        // The empty hint tracks only the published list, so it can appear above a
                        // non-empty bought section.
                        if (own.list.isEmpty()) item { EmptyBox("尚未发布转让。点击右上角「发布转让」。") }

                        // isSeller is nullable, and a null value hides the seller tools just as
                        // false does.
                        if (own.isSeller == true) {
                            item {
                                ToolManageCard(title = "出让检查工具") { i, b ->
                                    OpenWorkbenchLink(
                                        navController,
                                        "${i}GB",
                                        b,
                                        { suffix -> buildDeeplinkWebUrl("/workbench/seller-check$suffix") },
                                        Color(0xFF7C3AED)
                                    )
                                }
                            }
                        }

                        // A null isBuyer hides the whole bought section, including the DDNS link
                        // below it.
                        if (own.isBuyer == true) {
                            item {
                                Surface(
                                    modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                                    shape = RoundedCornerShape(16.dp),
                                    color = Color.LightGray.copy(alpha = 0.05f),
                                    shadowElevation = 2.dp
                                ) {
                                    Column(modifier = Modifier.padding(16.dp)) {
                                        Text("我购买的主机", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                                        Spacer(Modifier.height(4.dp))
                                        Text("💡 购买后到期 > 原到期 = 成功", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
                                        // items() over an empty bought list adds no rows, so this
                                        // text is the only empty-state feedback.
                                        if (own.bought.isEmpty()) {
                                            Spacer(Modifier.height(8.dp))
                                            Text("🛒 你还没有购买过任何主机。", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                                        } else {
                                            Spacer(Modifier.height(8.dp))
                                            OwnSectionHint("💡 下方可查工具，通过右列「查看」按钮跳转官网使用")
                                        }
                                    }
                                }
                            }
                            items(own.bought) { b ->
                                Box(modifier = Modifier.padding(bottom = 8.dp)) {
                                    OwnTransferRow(b, "已购买") {
                                        // Only SUCCESS and PENDING_PAYMENT rows open the warranty
                                        // page; a tap on a REFUNDED row or any other status does
                                        // nothing.
                                        when (b.status) {
                                            TransferStatus.SUCCESS, TransferStatus.PENDING_PAYMENT -> navController.navigate(Routes.transferWarranty(b.id))
                                            TransferStatus.REFUNDED -> {}
                                            else -> {}
                                        }
                                    }
                                }
                            }
                            item {
                                OpenWorkbenchLink(
                                    navController = navController,
                                    label = "DDNS 标记（已购）",
                                    targetTransferId = null,
                                    path = "/workbench/transfer-ddns",
                                    iconColor = Color(0xFF059669)
                                )
                            }
                        }
                    }
                }
            }
        }
    }
  }

    // The dialog sits outside the tab logic, so it stays open if the tab changes to "market" while
    // it is showing; only its own callback clears the flag.
    if (showPublish) {
        PublishDialog(vm = vm) { showPublish = false }
    }
}

package com.melteno.sdupan.ui.screens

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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudUpload
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.melteno.sdupan.data.model.TransferItem
import com.melteno.sdupan.ui.components.EmptyState
import com.melteno.sdupan.ui.theme.LocalAccent
import com.melteno.sdupan.ui.vm.TransferViewModel

@Composable
fun TransferScreen(
    onBack: () -> Unit,
    vm: TransferViewModel = hiltViewModel()
) {
    // 0 is the market tab and 1 is my listings; the value goes straight to vm.load.
    var tab by remember { mutableIntStateOf(0) }
    var confirmBuy by remember { mutableStateOf<TransferItem?>(null) }

    val marketState by vm.market.collectAsState()
    val mineState by vm.mine.collectAsState()

    // Keyed on tab, so this runs on first composition with tab 0 and again on every switch,
    // re-requesting that tab's data each time.
    LaunchedEffect(tab) { vm.load(tab) }

    PageShell(
        title = "转让市场",
        onBack = onBack,
        forceDark = true
    ) {
        Column(Modifier.fillMaxSize()) {

            Row(
                modifier = Modifier.padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                SegTab(
                    "转让市场",
                    active = tab == 0,
                    modifier = Modifier.weight(1f),
                    onClick = remember { { tab = 0 } }
                )
                SegTab(
                    "我的发布",
                    active = tab == 1,
                    modifier = Modifier.weight(1f),
                    onClick = remember { { tab = 1 } }
                )
            }

            Spacer(Modifier.height(12.dp))

            // listBox
            Box(
                modifier = Modifier.fillMaxWidth().weight(1f),
                contentAlignment = Alignment.TopStart
            ) {
                if (tab == 0) {
                    val asset = marketState.data
                    // Null data is treated the same as an empty list.
                    val list = asset?.list ?: emptyList()
                    // The spinner shows only while the first market load runs with no data yet; a
                    // reload over existing data keeps the old list on screen.
                    if (marketState.loading && marketState.data == null) {
                        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            CircularProgressIndicator(color = LocalAccent.current)
                        }
                    } else if (list.isEmpty()) {
                        EmptyState("暂无在售主机，去发布一个吧", icon = Icons.Filled.Storefront)
                    } else {
                        LazyColumn(
                            Modifier.fillMaxWidth(),
                            contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 28.dp),
                            verticalArrangement = Arrangement.spacedBy(10.dp)
                        ) {
                            items(list.size) { i ->
                                val item = list[i]
                                // Keyed on list and index, so the callback is rebuilt when a new
                                // list arrives and always reads the item from the same list
                                // instance it was keyed on.
                                MarketRow(item, onBuy = remember(list, i) { { confirmBuy = list[i] } })
                            }
                        }
                    }
                } else {
                    val asset = mineState.data
                    val list = asset?.list ?: emptyList()
                    // Unlike the market tab, an empty list while loading renders an empty
                    // LazyColumn instead of a spinner; the empty-state message appears only once
                    // loading has finished.
                    if (list.isEmpty() && !mineState.loading) {
                        EmptyState("您还没有发布任何转让", icon = Icons.Filled.CloudUpload)
                    } else {
                        LazyColumn(
                            Modifier.fillMaxWidth(),
                            contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 28.dp),
                            verticalArrangement = Arrangement.spacedBy(10.dp)
                        ) {
                            items(list.size) { i ->
                                val item = list[i]
                                // Also keyed on vm, so a different view model instance never
                                // receives a cancel meant for the old one.
                                MineRow(item, onCancel = remember(vm, list, i) { { vm.cancel(list[i]) } })
                            }
                        }
                    }
                }
            }
        }
    }
}

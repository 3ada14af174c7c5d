package com.melteno.sdupan.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.melteno.sdupan.data.model.DevList
import com.melteno.sdupan.data.model.DevTransferItem
import com.melteno.sdupan.data.model.DevTransferOwn
import com.melteno.sdupan.data.model.UiState
import com.melteno.sdupan.ui.components.GlassCard

@Composable
private fun ColumnScope.DevTransferPageContent(
    tabState: MutableState<String>,
    marketState: State<UiState<DevList<DevTransferItem>>>,
    mineState: State<UiState<DevTransferOwn>>,
    navController: NavHostController,
    showPublishState: MutableState<Boolean>
) {
    val tab = tabState.value

    // 标签切换
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top
    ) {
        TabChip("市场", active = tab == "market") { tabState.value = "market" }
        TabChip("我的", active = tab == "mine") { tabState.value = "mine" }
    }

    Spacer(Modifier.height(8.dp))

    // weight(1f) is only available because this is a ColumnScope extension. It lets the list fill
    // the height left below the tabs.
    LazyColumn(
        Modifier.fillMaxWidth().weight(1f),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        if (tab == "market") {
            // 市场卖单
            val marketList = marketState.value.data?.list ?: emptyList()
            // The loading placeholder appears only while the list is still empty, so a refresh
            // keeps the rows already shown.
            if (marketState.value.loading && marketList.isEmpty()) {
                item { DevTransferLoadingPlaceholder() }
            }
            // This is the inverse of the loading check, so the empty and loading placeholders
            // never show together.
            if (marketList.isEmpty() && !marketState.value.loading) {
                item { DevTransferEmptyPlaceholder() }
            }
            // Keys must be unique across the whole LazyColumn. The prefix keeps market ids apart
            // from the "my_" and "so_" rows, and a repeated id within one list would throw.
            items(marketList.size, key = { i -> "tmk_${marketList[i].id}" }) { idx ->
                DevTransferMarketItem(items = marketList, index = idx, navController = navController)
            }
        } else {
            // 我的挂单 + 可挂单
            val myData = mineState.value.data
            // The "mine" placeholder appears only before the first data arrives.
            if (mineState.value.loading && myData == null) {
                item { DevTransferMineLoadingPlaceholder() }
            }
            if (myData != null && myData.myTransfers != null) {
                val myList = myData.myTransfers
                if (myList.isNotEmpty()) {
                    // The header shows only when there are transfers, and an empty list shows
                    // nothing in this section.
                    item { DevTransferMineHeader() }
                }
                items(myList.size, key = { i -> "my_${myList[i].id}" }) { i ->
                    DevTransferMineItem(items = myList, index = i, navController = navController)
                }
            }
            if (myData != null && myData.sellableOrders != null) {
                // Unlike my transfers, this header is always shown once the list exists, with an
                // empty row below it when the list has no entries.
                item { DevTransferSellableHeader() }
                if (myData.sellableOrders.isEmpty()) {
                    item { DevTransferSellableEmpty() }
                }
                items(myData.sellableOrders.size, key = { i -> "so_${myData.sellableOrders[i].id}" }) { i ->
                    DevTransferSellableItem(items = myData.sellableOrders, index = i, showPublishState = showPublishState)
                }
            }
        }
    }
}

@Composable
private fun TransferItemCard(item: DevTransferItem, onClick: () -> Unit) {
    GlassCard(
        modifier = Modifier.fillMaxWidth(),
        onClick = onClick
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                // 品质标签行
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    // A missing quality is treated as 1 for both the colour and the label.
                    val qualColor = getQualityColor(item.biology?.quality ?: 1)
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(50))
                            .background(qualColor.copy(alpha = 0.12f))
                            .padding(horizontal = 6.dp, vertical = 1.dp)
                    ) {
                        Text("·", fontSize = 8.sp, color = qualColor)
                    }
                    Text(
                        getQualityLabel(item.biology?.quality ?: 1),
                        color = qualColor,
                        fontSize = 9.sp
                    )
                    // The weighted spacer pushes the price to the right edge of the row.
                    Spacer(Modifier.weight(1f))
                    Text(
                        "售价 ${item.priceDv} DV",
                        style = MaterialTheme.typography.bodyMedium,
                        color = EveningText,
                    )
                }
                Spacer(Modifier.height(4.dp))

                // ifBlank turns an empty or whitespace shortName into null, so it also falls back
                // to praiseDevId.
                val praiseName = item.praiseDevDetail?.shortName?.ifBlank { null } ?: item.praiseDevId
                Text(
                    "赞${praiseName}${item.baseDevDetail?.shortName ?: "宠物"}",
                    color = EveningText.copy(alpha = 0.85f),
                    fontSize = 11.sp,
                    style = MaterialTheme.typography.bodySmall
                )
                item.praiseDevDetail?.list?.forEach { (dimKey, feat) ->
                    val pV = item.praiseDv ?: 0
                    // baseValue is applied as a percent of praiseDv. For example, praiseDv 200
                    // with baseValue 30 gives 60. A null praiseDv counts as 0, and a null feat
                    // shows 0.
                    val val_ = feat?.let { pV * it.baseValue / 100 } ?: 0
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        Text(
                            "$dimKey:",
                            style = MaterialTheme.typography.labelSmall,
                            color = getDimensionColor(dimKey)
                        )
                        Text(val_.toString(), fontSize = 10.sp, color = EveningTextTertiary)
                        Text("少有", fontSize = 9.sp, color = EveningTextTertiary)
                    }
                }

                if (item.isActive) {
                    Spacer(Modifier.height(4.dp))
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(6.dp))
                            .background(EveningBorderActive)
                            .padding(horizontal = 4.dp, vertical = 1.dp)
                    ) {
                        Text("在售", fontSize = 8.sp, color = EveningText)
                    }
                }
            }
        }
    }
}

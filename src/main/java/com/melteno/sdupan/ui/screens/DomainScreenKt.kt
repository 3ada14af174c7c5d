package com.melteno.sdupan.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Sell
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melteno.sdupan.data.model.DomainItem
import com.melteno.sdupan.data.model.DomainListData
import com.melteno.sdupan.ui.components.EmptyState
import com.melteno.sdupan.ui.theme.Radius
import com.melteno.sdupan.ui.theme.localAccent
import com.melteno.sdupan.ui.vm.DomainViewModel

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
            // Tab 0 is the shop and 1 is the user's own listings. Any value other than 0 falls
            // into the "mine" branch below.
            TabChip("域名商城", tab.value == 0, Modifier.weight(1f)) {
                tab.value = 0
            }
            TabChip("我的域名", tab.value == 1, Modifier.weight(1f)) {
                tab.value = 1
            }
        }
        Spacer(Modifier.height(12.dp))

        if (tab.value == 0) {
            // The keyword is trimmed on every change, so it never starts or ends with whitespace,
            // and a space typed at the end is dropped at once. The field is hidden on tab 1, but
            // its state belongs to the caller, so the keyword survives tab switches.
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
                            .clickable { vm.loadShop(1, 20, keyword.value) }
                            .padding(horizontal = 12.dp, vertical = 5.dp)
                    ) { Text("搜索", color = Color.White, fontSize = 12.sp) }
                },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                singleLine = true,
                shape = RoundedCornerShape(Radius.md),
                colors = domainFieldColors()
            )
            Spacer(Modifier.height(12.dp))
        }

        // weight(1f) gives the list whatever height is left after the tabs and the optional search
        // field.
        Box(modifier = Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.TopStart) {
            if (tab.value == 0) {
                val state = listState.value
                val list = state.data?.list ?: emptyList()
                when {
                    // The spinner shows only on a first load. A reload that already has data keeps
                    // showing the old list instead of blanking it.
                    state.loading && state.data == null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(color = localAccent.current)
                    }
                    // This covers both a loaded empty result and the case where nothing is loading
                    // and there is still no data.
                    list.isEmpty() -> EmptyState("没有找到匹配的域名", icon = Icons.Filled.Language)
                    else -> LazyColumn(
                        modifier = Modifier.fillMaxWidth(),
                        contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 28.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        items(list.size) { i ->
                            val d = list[i]
                            // A tap only records the item in confirmBuy. Nothing is bought from
                            // here.
                            ShopDomainRow(d) { confirmBuy.value = d }
                        }
                    }
                }
            } else {
                val mine = mineState.value
                val list = mine.data?.list ?: emptyList()
                when {
                    // This follows the same rule as the shop tab: the spinner shows only while
                    // loading with no data yet.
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
                            // A tap only records the item in confirmDel. Nothing is deleted from
                            // here.
                            MineDomainRow(d) { confirmDel.value = d }
                        }
                    }
                }
            }
        }
    }
}

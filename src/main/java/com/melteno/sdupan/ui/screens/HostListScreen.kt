/*
 * Shows the account's hosts as order rows inside one container, and opens the detail page for the
 * tapped host. The list is loaded once on entry and reloaded by pull-to-refresh. This screen and
 * the detail screen both default to `sharedHostViewModel()`.
 */
package com.melteno.sdupan.ui.screens

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.melteno.sdupan.ui.components.ListContainer
import com.melteno.sdupan.ui.components.RefreshBox
import com.melteno.sdupan.ui.components.RowDivider
import com.melteno.sdupan.ui.nav.Routes
import com.melteno.sdupan.ui.vm.HostViewModel
import com.melteno.sdupan.ui.vm.sharedHostViewModel

/** 主机列表：行与订单页相同（OrderRow），点选进入主机详情。 */
@Composable
fun HostListScreen(navController: NavHostController, vm: HostViewModel = sharedHostViewModel()) {
    val state by vm.listState.collectAsState()
    // `Unit` means one load per entry. `refreshList` handles manual reloads.
    LaunchedEffect(Unit) { vm.loadList() }
    // `orEmpty()` makes the subtitle read 0 hosts until data arrives.
    val list = state.data?.list.orEmpty()
    PageShell("主机管理", navController, subtitle = "共 ${list.size} 台主机") {
        RefreshBox(state.loading, { vm.refreshList() }, Modifier.fillMaxSize()) {
            LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp)) {
                // The loader is shown only while loading with nothing cached. Otherwise an empty
                // list shows the error or a default hint, and all rows go into one lazy item, so
                // they are composed together rather than lazily.
                if (state.loading && list.isEmpty()) item { PageLoading() }
                else if (list.isEmpty()) item { EmptyHint(state.error ?: "暂无主机", "去选购一台云主机吧") }
                else item {
                    ListContainer {
                        list.forEachIndexed { i, h ->
                            if (i > 0) RowDivider(52)
                            // The host's `id` is passed as the detail route's order id.
                            OrderRow(h) { navController.navigate(Routes.hostDetail(h.id)) }
                        }
                    }
                }
            }
        }
    }
}

/*
 * Shows the purchasable plans grouped by category. It collects the view model's state, asks it to
 * load once on entry, and renders one lazy item per category with a row per product; tapping a row
 * navigates to the buy route for that product's id. Pull-to-refresh calls the view model's
 * refresh. A loading placeholder appears only while loading with no categories, and an empty hint
 * only after loading has ended with none.
 */
package com.melteno.sdupan.ui.screens

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.melteno.sdupan.core.Fmt
import com.melteno.sdupan.ui.components.ListContainer
import com.melteno.sdupan.ui.components.ListRow
import com.melteno.sdupan.ui.components.RefreshBox
import com.melteno.sdupan.ui.components.RowDivider
import com.melteno.sdupan.ui.components.SectionLabel
import com.melteno.sdupan.ui.nav.Routes
import com.melteno.sdupan.ui.theme.LocalAccent
import com.melteno.sdupan.ui.vm.ProductViewModel

/** 产品列表：按分类列出套餐，点选进入购买页。 */
@Composable
fun ProductsScreen(navController: NavHostController, vm: ProductViewModel = viewModel()) {
    val state by vm.state.collectAsState()
    // LaunchedEffect(Unit) runs load once when the screen enters composition, not again on each
    // recomposition.
    LaunchedEffect(Unit) { vm.load() }
    // Null data, whether not yet loaded or failed, becomes an empty list, so the two empty-state
    // checks below cover both cases.
    val cats = state.data?.categories.orEmpty()
    PageShell("选购产品", navController, subtitle = "按分类浏览可购买的套餐") {
        RefreshBox(state.loading, { vm.refresh() }, Modifier.fillMaxSize()) {
            LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp, 0.dp, 16.dp, 24.dp)) {
                // Both placeholders require an empty list, so a refresh over categories already
                // shown keeps the old list instead of the loading item.
                if (state.loading && cats.isEmpty()) item { PageLoading() }
                if (!state.loading && cats.isEmpty()) item { EmptyHint(state.error ?: "暂无可购买套餐", "下拉刷新或稍后再试") }
                cats.forEach { cat ->
                    item(key = "cat_${cat.id}") {
                        SectionLabel(cat.name, "共 ${cat.products.size} 款")
                        ListContainer {
                            cat.products.forEachIndexed { i, p ->
                                if (i > 0) RowDivider()
                                // A blank space spec passes null as the subtitle, and a blank
                                // cycleText is shown as 月, so the trailing text reads as the
                                // formatted price followed by /月.
                                ListRow(p.name, p.spec.space.ifBlank { null },
                                    trailing = { Text(Fmt.money(p.money) + "/" + p.cycleText.ifBlank { "月" }, color = LocalAccent.current) },
                                    onClick = { navController.navigate(Routes.buy(p.id)) })
                            }
                        }
                    }
                }
            }
        }
    }
}

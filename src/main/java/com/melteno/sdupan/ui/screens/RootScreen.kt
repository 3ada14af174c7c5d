/*
 * Hosts the app's five main tabs in a horizontal pager, with a bottom bar drawn over it. Swipes
 * and bar taps both drive one PagerState: taps animate the pager, and the bar reads the pager's
 * page and fractional offset back so its indicator follows the finger. Glass intensity and bar
 * style come from SessionStore flows. Each settled page is reported to RefreshBus. Back presses
 * return to the first tab before the system handles them.
 */
package com.melteno.sdupan.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ReceiptLong
import androidx.compose.material.icons.automirrored.outlined.ReceiptLong
import androidx.compose.material.icons.filled.Celebration
import androidx.compose.material.icons.filled.Dns
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.outlined.Celebration
import androidx.compose.material.icons.outlined.Dns
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Person
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.melteno.sdupan.session.RefreshBus
import com.melteno.sdupan.session.SessionStore
import com.melteno.sdupan.ui.components.GradientBackground
import com.melteno.sdupan.ui.components.LiquidBottomBar
import com.melteno.sdupan.ui.components.LiquidTab
import com.melteno.sdupan.ui.theme.LocalAccent
import kotlinx.coroutines.launch

val bottomInset = 104.dp

@Composable
fun RootScreen(navController: NavHostController) {
    val scope = rememberCoroutineScope()
    val accent = LocalAccent.current
    // Until the flow emits, 40 is used as the bar's intensity.
    val glassIntensity by SessionStore.glassFlow.collectAsState(initial = 40)
    // Any stored value other than "solid" gives the glass style below, including the "bottom"
    // default.
    val navStyle by SessionStore.navStyleFlow.collectAsState(initial = "bottom")
    // The list is remembered so it is built only once. A tab's index is its page number, so this
    // order must match the when branches in the pager.
    val tabs = remember {
        listOf(
            LiquidTab("home", "首页", Icons.Outlined.Home, Icons.Filled.Home),
            LiquidTab("service", "服务", Icons.Outlined.Dns, Icons.Filled.Dns),
            LiquidTab("order", "订单", Icons.AutoMirrored.Outlined.ReceiptLong, Icons.AutoMirrored.Filled.ReceiptLong),
            LiquidTab("activity", "活动", Icons.Outlined.Celebration, Icons.Filled.Celebration),
            LiquidTab("mine", "我的", Icons.Outlined.Person, Icons.Filled.Person),
        )
    }
    // The page count follows tabs.size, which is 5 here.
    val pagerState = rememberPagerState(initialPage = 0) { tabs.size }
    val currentPage = pagerState.currentPage
    // currentPage can change mid-swipe, but settledPage changes only after scrolling stops.
    // RefreshBus therefore hears about a tab only once the user lands on it.
    val settledPage = pagerState.settledPage

    // 标注当前所在的主 Tab
    LaunchedEffect(settledPage) { RefreshBus.setActiveTab(settledPage) }
    // 系统返回：非首页 → 先回首页；已在首页才交给系统处理
    BackHandler(enabled = currentPage != 0) { scope.launch { pagerState.animateScrollToPage(0) } }

    // In the Box the pager fills the whole area and the bar is drawn on top, so page content runs
    // beneath the bar.
    Box(Modifier.fillMaxSize()) {
        GradientBackground {
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.fillMaxSize(),
                beyondViewportPageCount = 1, // 预加载左右相邻页
                userScrollEnabled = true,
                key = { it },
            ) { page ->
                when (page) {
                    // Pages 0 to 3 map by index. Page 4, like any other index, falls to
                    // MineScreen.
                    0 -> HomeScreen(navController)
                    1 -> ServiceScreen(navController)
                    2 -> OrderScreen(navController)
                    3 -> ActivityScreen(navController)
                    else -> MineScreen(navController)
                }
            }
        }
        // 液态底栏：progress 随页面滑动连续变化
        val progress = pagerState.currentPage + pagerState.currentPageOffsetFraction
        // For example, dragging from page 1 toward page 2 with an offset of 0.3 gives a progress
        // of 1.3. Meanwhile selected stays the whole number currentPage.
        LiquidBottomBar(
            tabs = tabs,
            selected = currentPage,
            onSelect = { i -> scope.launch { pagerState.animateScrollToPage(i) } },
            modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 0.dp),
            accent = accent,
            intensity = glassIntensity,
            style = if (navStyle == "solid") "solid" else "glass",
            progress = progress,
        )
    }
}

/*
 * Checks RootScreen's five tabs and then the home, service, order, activity and mine screens one
 * at a time, against a StandInRule that starts logged out; tests that need a session call logIn
 * first. show puts the screen at "tab" and registers "login", "host_list" and "orders" as empty
 * destinations, so a tap that navigates can be checked through route() without building the target
 * screen. createAndroidComposeRule provides the activity whose back dispatcher the root test
 * drives, and the class raises UiSteps' timeout to 15 seconds.
 */
package com.melteno.sdupan.ui.screens

import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.melteno.sdupan.StandInRule
import com.melteno.sdupan.UiSteps
import com.melteno.sdupan.data.remote.ApiGuard
import com.melteno.sdupan.logIn
import com.melteno.sdupan.session.SessionStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/** The root and its five tabs against the stand-in panel; a tall screen keeps every list item composed. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h2400dp")
class TabsTest : UiSteps {
    @get:Rule override val rule = createAndroidComposeRule<ComponentActivity>()
    @get:Rule(order = 1) val server = StandInRule()
    override val partial = true
    override val timeout = 15_000L
    private lateinit var nav: NavHostController

    /** The screen as the app hosts it, with the routes it opens as empty pages. */
    private fun show(screen: @Composable (NavHostController) -> Unit) {
        nav = showNav("tab") { nav ->
            composable("tab") { screen(nav) }
            // Empty pages: only the route they give is checked.
            for (r in listOf("login", "host_list", "orders")) composable(r) {}
        }
    }

    private fun route() = nav.currentDestination?.route

    @Test fun rootShowsFiveTabsAndBackReturnsHome() {
        show { RootScreen(it) }
        // Exact matching matters because a tab's name can be part of a longer text, such as the
        // activity tab inside "活动中心".
        for (t in listOf("首页", "服务", "订单", "活动", "我的")) assertTrue(shown(t, substring = false))
        see("示例主机")
        assertFalse(shown("活动中心"))
        rule.onNodeWithText("活动").performClick()
        see("活动中心")
        // The back press goes through the activity's dispatcher on the UI thread, and the root is
        // expected to return to the home tab.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.waitUntil(5_000) { !shown("活动中心") }
        assertTrue(shown("示例主机"))
    }

    @Test fun homeShowsSiteProductsAnnouncementsAndMyHosts() {
        logIn()
        show { HomeScreen(it) }
        for (t in listOf("示例主机", "稳定的虚拟主机服务", "本地演示面板", "云服务器 2核4G", "春节期间客服安排")) see(t)
        rule.onNodeWithText("我的主机").performClick()
        rule.waitForIdle()
        assertEquals("host_list", route())
    }

    @Test fun serviceTabListsMyHostsAndPlans() {
        logIn()
        show { ServiceScreen(it) }
        for (t in listOf("订单 #101 · demo_blog", "订单 #102 · demo_shop", "官网接口 已登录")) see(t)
        // Exact matching, because a category name is also part of product names such as "商务虚拟主机".
        for (category in listOf("虚拟主机", "云服务器")) see(category, substring = false)
        see("商务虚拟主机")
    }

    @Test fun orderTabFilterNarrowsTheList() {
        logIn()
        show { OrderScreen(it) }
        for (t in listOf("#101", "#102", "#103")) see(t)
        // Cleared because the filter click sends its own request.
        ApiGuard.reset()
        // More than one node carries the paused label, so the first one is clicked.
        rule.onAllNodesWithText("已暂停").onFirst().performClick()
        // Under the paused filter, #101 and #103 drop out and only #102 remains.
        rule.waitUntil(15_000) { !shown("#101") }
        assertFalse(shown("#103"))
        rule.onNodeWithText("#102").assertExists()
    }

    @Test fun orderTabLoggedOutOnlyAsksToSignIn() {
        show { OrderScreen(it) }
        see("登录后查看您的订单与扣费明细")
        // Logged out, neither the filter nor the consume-record entry shows.
        assertFalse(shown("全部") || shown("消费记录"))
        rule.onNodeWithText("立即登录").performClick()
        rule.waitForIdle()
        assertEquals("login", route())
    }

    @Test fun activityShowsLotteryAndRankAndDrawShowsResult() {
        logIn()
        show { ActivityScreen(it) }
        see("剩余 3 次")
        // activityquizrank's list (Alice 12) replaces the points rank activityinfo brings (Alice 1200),
        // whichever of the two answers first
        see("12 分")
        assertFalse(shown("1,200 分") || shown("1200 分"))
        ApiGuard.reset()
        // Cleared because the draw sends its own request.
        rule.onNodeWithText("GO").performClick()
        see("确定")
        // the prize cell, the dialog's title and the prize name
        assertEquals(3, rule.onAllNodesWithText("谢谢参与").fetchSemanticsNodes().size)
        rule.onNodeWithText("确定").performClick()
        // One draw uses one chance: 3 become 2.
        see("剩余 2 次")
    }

    @Test fun mineShowsProfileAndAssets() {
        logIn()
        show { MineScreen(it) }
        // The demo user's profile: the name, UID 1, verified, a ¥100.00 balance and 500 points.
        for (t in listOf("演示用户", "UID 1", "已实名", "¥100.00", "500")) see(t)
        rule.onNodeWithText("我的订单").performClick()
        rule.waitForIdle()
        assertEquals("orders", route())
    }

    @Test fun logoutFromMineReturnsToLoggedOutState() {
        logIn()
        show { MineScreen(it) }
        see("演示用户")
        rule.onNodeWithText("退出登录").performClick()
        // The first click opens the confirmation and the second confirms it.
        rule.onNodeWithText("退出").performClick()
        see("未登录")
        assertFalse(SessionStore.hasCredential())
        assertFalse(shown("退出登录"))
        assertEquals("已退出登录", ShadowToast.getTextOfLatestToast())
        // private entries now send the user to sign in
        rule.onNodeWithText("我的订单").performClick()
        rule.waitForIdle()
        assertEquals("login", route())
    }
}

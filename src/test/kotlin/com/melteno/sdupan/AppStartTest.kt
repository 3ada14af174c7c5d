/*
 * Robolectric UI tests for start-up and navigation. One launches MainActivity with the local panel
 * server running and checks the five tab labels and the logged-out 我的 page. The other hosts
 * AppNavHost in a bare ComponentActivity, navigates to each route in a list, and asserts the
 * destination reached before popping back.
 */
package com.melteno.sdupan

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.activity.compose.setContent
import androidx.test.core.app.ActivityScenario
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.melteno.sdupan.data.remote.ApiGuard
import com.melteno.sdupan.ui.nav.AppNavHost
import com.melteno.sdupan.ui.nav.Routes
import com.melteno.sdupan.ui.screens.encodeFields
import androidx.activity.ComponentActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** J1: the app starts on the root with its five tabs; every route AppNavHost registers opens its screen. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    @get:Rule val ui = createEmptyComposeRule()
    @get:Rule(order = 1) val server = StandInRule()

    @Test fun mainActivityStartsOnTheRootWithFiveTabs() {
        ActivityScenario.launch(MainActivity::class.java).use {
            ui.waitForIdle()
            // A label can match more than one node, so the last match is the one asserted as the
            // tab.
            for (tab in listOf("首页", "服务", "订单", "活动", "我的")) ui.onAllNodesWithText(tab).onLast().assertIsDisplayed()
            ui.onAllNodesWithText("我的").onLast().performClick()
            ui.waitForIdle()
            ui.onNodeWithText("登录后管理账号与订单资产").assertIsDisplayed()
        }
    }

    @Test fun everyRouteOpensFromNavigate() {
        lateinit var nav: NavHostController
        val host = ActivityScenario.launch(ComponentActivity::class.java)
        host.onActivity { it.setContent { nav = rememberNavController(); AppFrame { AppNavHost(nav) } } }
        val routes = listOf(
            "products", "login", "register", "console", "host_list", Routes.hostDetail(1), Routes.buy(11),
            "consume_record", "orders", "recharge_record", Routes.ranking("points"), "activity", "help", "account",
            "cdkey", "transfer", "domain", "points", "aff", "developer", "theme_setting", "ticket", "dev_hub", "scan",
            "dev_host", Routes.devHostDetail(1), "dev_ticket", Routes.devTicketDetail(1), "dev_transfer",
            Routes.devTransferDetail(1), "dev_account", "devices", Routes.announcement(1),
            Routes.web("https://127.0.0.1/panel/login"), Routes.web("https://127.0.0.1/panel/login", encodeFields(mapOf("user" to "u1")), "面板"),
        )
        for (route in routes) {
            // Clearing the guard before each route stops a cooldown left by the previous screen's
            // requests from changing what the next screen loads.
            ApiGuard.reset()
            host.onActivity { nav.navigate(route) }
            ui.waitForIdle()
            // Only the route's leading name is compared, with both sides cut at the first '/' and
            // '?'. For example, a route "x/11" and a registered pattern "x/{id}" both reduce to
            // "x".
            assertEquals(route.substringBefore('/').substringBefore('?'), nav.currentDestination?.route?.substringBefore('/')?.substringBefore('?'))
            // Popping after each route keeps the back stack from growing, so every navigate starts
            // from the start destination.
            host.onActivity { nav.popBackStack() }
            ui.waitForIdle()
        }
    }
}

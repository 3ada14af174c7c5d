/*
 * Runs the developer-centre screens on their real view models against a StandIn server.
 * DevScreenTestBase supplies the compose rule, the server, a NavHost over the DEV routes plus a
 * WEB route that echoes its url, and the helper steps. tap waits for the text, clears ApiGuard,
 * scrolls when it can and clicks the first match; toast polls Robolectric's latest toast.
 * DevCentreTest runs at a tall size, and DevCentreDialogTest keeps the default size for dialogs
 * with text fields. Tests log in by key, open a route, act, and then check both the screen and the
 * server's panel records.
 */
package com.melteno.sdupan.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.text.TextLayoutResult
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.melteno.sdupan.StandInRule
import com.melteno.sdupan.UiSteps
import com.melteno.sdupan.data.model.TicketMessage
import com.melteno.sdupan.data.remote.ApiGuard
import com.melteno.sdupan.logInByKey
import com.melteno.sdupan.ui.nav.Routes
import com.melteno.sdupan.ui.theme.LocalIsDark
import com.melteno.sdupan.ui.vm.DevTicketViewModel
import com.melteno.sdupan.ui.vm.DevTransferViewModel
import com.melteno.sdupan.ui.vm.UiState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/** Developer centre screens (J28, J31–J34) on their real view models, against the stand-in panel. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class DevScreenTestBase : UiSteps {
    @get:Rule override val rule = createComposeRule()
    @get:Rule(order = 1) val server = StandInRule()
    /**
     * Set by show. Tests that compose through host leave it uninitialised, so route() and nav must
     * not be used there.
     */
    protected lateinit var nav: NavHostController

    protected fun show(start: String) {
        nav = showNav(start) { nav ->
            val id = listOf(navArgument("id") { type = NavType.IntType })
            composable(Routes.DEVELOPER) { DeveloperScreen(nav) }
            composable(Routes.DEV_HUB) { DevHubScreen(nav) }
            composable(Routes.DEV_HOST) { DevHostScreen(nav) }
            composable(Routes.DEV_HOST_DETAIL, listOf(navArgument("orderId") { type = NavType.IntType })) {
                DevHostDetailScreen(nav, it.arguments!!.getInt("orderId"))
            }
            composable(Routes.DEV_TICKET) { DevTicketScreen(nav) }
            composable(Routes.DEV_TICKET_DETAIL, id) { DevTicketDetailScreen(nav, it.arguments!!.getInt("id")) }
            composable(Routes.DEV_TRANSFER) { DevTransferScreen(nav) }
            composable(Routes.DEV_TRANSFER_DETAIL, id) { DevTransferDetailScreen(nav, it.arguments!!.getInt("id")) }
            composable(Routes.DEV_ACCOUNT) { DevAccountScreen(nav) }
            // Shows the url argument as text, so tests can assert the address a screen opened,
            // e.g. "网页 <baseUrl>/panel/login".
            composable(Routes.WEB) { Text("网页 " + it.arguments?.getString("url")) }
        }
    }

    /** A user step: the guard's cooldown is cleared first, as a later tap would find it. */
    protected fun tap(text: String) {
        see(text); ApiGuard.reset()
        // performScrollTo fails on nodes outside a scrollable container. runCatching ignores that
        // failure, and the click still happens.
        rule.onAllNodesWithText(text)[0].apply { runCatching { performScrollTo() } }.performClick()
    }
    override fun toast(text: String) {
        // Polls up to 400 times with a 25 ms sleep, about 10 s plus idle waits, and returns as
        // soon as the latest toast matches. Otherwise the assert reports the last toast seen.
        repeat(400) { rule.waitForIdle(); if (ShadowToast.getTextOfLatestToast() == text) return; Thread.sleep(25) }
        assertEquals(text, ShadowToast.getTextOfLatestToast())
    }
    /**
     * field indexes editable nodes in tree order, so 0 is the first text field on screen.
     */
    protected fun type(field: Int, text: String) = rule.onAllNodes(hasSetTextAction())[field].performTextInput(text)
    /** Clickable icons with neither text nor description, in screen order. */
    protected val bareIcon = hasClickAction() and !hasSetTextAction() and SemanticsMatcher("bare") {
        SemanticsProperties.Text !in it.config && SemanticsProperties.ContentDescription !in it.config
    }
    /**
     * Null until the graph has a destination. Tests compare it with Routes constants.
     */
    protected fun route() = nav.currentDestination?.route
}

/** The screens at a tall size, so long lists are composed whole. */
@Config(qualifiers = "w411dp-h2400dp")
class DevCentreTest : DevScreenTestBase() {
    @Test fun ownMessageStaysDarkOnItsLightBubbleInDarkTheme() {
        // Forces dark mode through LocalIsDark and renders a single user-side message, with
        // fromAdmin false.
        host { CompositionLocalProvider(LocalIsDark provides true) { MessageBubble(TicketMessage("能退款吗", fromAdmin = false)) } }
        val layouts = mutableListOf<TextLayoutResult>()
        // GetTextLayoutResult fills the list, and the layout input's style carries the colour the
        // text was drawn with.
        rule.onNodeWithText("能退款吗").performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(layouts) }
        // Luminance below 0.3 means dark text.
        assertTrue(layouts[0].layoutInput.style.color.luminance() < 0.3f)
    }

    @Test fun developerKeysShowCreateAndDelete() {
        logInByKey(); show(Routes.DEVELOPER)
        // "1 个" is the key count before creating one. A new key must bring it to "2 个".
        see("ak_****"); see("用户信息"); see("1 个")
        tap("新建"); toast("密钥已生成"); see("2 个")
        ApiGuard.reset()
        // The index counts every bare icon on the screen, so any such icon added above the key
        // list shifts it.
        rule.onAllNodes(bareIcon)[5].performClick() // 第二把密钥的删除
        tap("删除"); toast("已删除"); see("1 个")
        // Exactly one developer key must remain live on the server, with dev set and dead still
        // null.
        assertEquals(1, server.panel.keys.count { it.dev && it.dead == null })
    }

    @Test fun hubEntriesOpen() {
        logInByKey(); show(Routes.DEV_HUB)
        for ((entry, route) in listOf("我的主机" to Routes.DEV_HOST, "工单中心" to Routes.DEV_TICKET,
                "转让市场" to Routes.DEV_TRANSFER, "账户与资产" to Routes.DEV_ACCOUNT)) {
            tap(entry); rule.waitForIdle()
            assertEquals(route, route())
            // Pops back to the hub on the UI thread before trying the next entry.
            rule.runOnUiThread { nav.popBackStack() }
        }
    }

    @Test fun loggedOutScreensAskForLoginAndLoadNothing() {
        // The view models are built directly and passed in, so their state can be read without
        // navigation. No login is done.
        val tickets = DevTicketViewModel(); val transfer = DevTransferViewModel()
        host {
            val nav = rememberNavController()
            Column { DevTicketScreen(nav, tickets); DevTransferScreen(nav, transfer) }
        }
        see("需要登录")
        // Each state still equals a freshly built UiState, so no load happened.
        assertEquals(UiState<Any>(), tickets.listState.value)
        assertEquals(UiState<Any>(), transfer.marketState.value)
    }

    @Test fun devHostsListDetailAndActions() {
        logInByKey(); show(Routes.DEV_HOST)
        see("主机账号 demo_shop")
        tap("入门虚拟主机"); see("demo_blog")
        assertEquals(Routes.DEV_HOST_DETAIL, route())
        // The panel-login button opens the WEB route with the server's /panel/login address.
        tap("登录面板"); see("网页 ${server.baseUrl}/panel/login")
        rule.runOnUiThread { nav.popBackStack() }
        // The expected password is read from the server record after the reset, so the dialog must
        // show that same value. "好的" then closes the dialog.
        tap("重置密码"); toast("密码已重置"); see(server.panel.hosts[0].password)
        tap("好的")
        tap("暂停主机"); toast("主机已暂停"); see("已暂停")
        tap("恢复主机"); toast("主机已恢复"); see("运行中")
        // After renewal, the screen must show the expiry exactly as the server now stores it.
        tap("续费 1 个月"); toast("续费成功"); see(server.panel.hosts[0].expire.toString())
    }


    @Test fun devTransferMarketMessageAndBuy() {
        logInByKey(); show(Routes.DEV_TRANSFER)
        see("卖家 Alice · QQ -")
        tap("入门虚拟主机"); see("alice_site")
        type(0, "还能续费吗")
        // The send button for the message is the first bare icon on the detail screen.
        ApiGuard.reset(); rule.onAllNodes(bareIcon)[0].performClick()
        toast("留言已发送"); see("还能续费吗")
        tap("购买此主机"); toast("购买成功，主机已过户")
        assertEquals(Routes.DEV_TRANSFER, route())
        gone("卖家 Alice · QQ -")
        // Buying moves the fourth seeded host, index 3, to demo and returns to the market list.
        assertEquals("demo", server.panel.hosts[3].user.username)
    }


    @Test fun devAccountCheckinCardExchangeWithdraw() {
        logInByKey(); show(Routes.DEV_ACCOUNT)
        see("演示用户")
        tap("签到"); toast("签到成功，+10 积分"); see("510")
        // Redeeming the card raises the balance shown to ¥110.00.
        type(0, "CARD-0001-AAAA"); tap("兑换卡密"); toast("卡密兑换成功"); see("¥110.00")
        tap("积分"); see("可用积分 510")
        // Clicks the first "兑换" item: 510 points minus its 300-point cost leaves 210.
        ApiGuard.reset(); rule.onAllNodesWithText("兑换")[0].performClick(); toast("兑换成功"); see("可用积分 210")
        tap("推广"); see("推广码 AFF1")
        // The withdrawn ¥12.50 is shown, and the user's affmoney on the server must drop to 0.
        tap("申请提现"); toast("提现申请已提交"); see("¥12.50")
        assertEquals(0.0, server.panel.users[0].affmoney, 1e-9)
    }

    @Test fun devAccountPayPollsStatusAndLists() {
        logInByKey(); show(Routes.DEV_ACCOUNT)
        tap("充值"); tap("支付宝"); type(0, "50")
        tap("去支付"); toast("充值订单已创建")
        // The newest recharge record is the order just created, and its no appears in the pay URL.
        val rec = server.panel.recs.last()
        see("网页 ${server.baseUrl}/pay/${rec.no}")
        // Setting state 1 on the server before going back lets the status read on return report
        // "已支付".
        rec.state = 1
        // Clears the guard first, so the read made on return is not held back by the cooldown.
        ApiGuard.reset(); rule.runOnUiThread { nav.popBackStack() }
        see("订单 ${rec.no}"); see("已支付")
        tap("订单"); see("商务虚拟主机")
        tap("流水"); see("在线充值")
        tap("公告"); see("春节期间客服安排")
        assertTrue(shown("香港线路升级完成"))
    }
}

/**
 * Screens with a text field in a dialog, at Robolectric's default size: under a screen-size
 * qualifier such a dialog never lets Compose idle here.
 */
class DevCentreDialogTest : DevScreenTestBase() {
    @Test fun devTicketsListSubmitAndConversation() {
        logInByKey(); show(Routes.DEV_TICKET)
        see("发票申请")
        tap("+ 提交")
        type(0, "域名解析"); type(1, "解析不生效")
        tap("提交"); toast("工单已提交"); see("域名解析")
        // Opens an existing ticket, whose messages show on the detail route.
        tap("网站打不开"); see("主机 demo_blog 访问 502")
        assertEquals(Routes.DEV_TICKET_DETAIL, route())
        // The same message twice (same time and text) shows twice.
        val vm = ViewModelProvider(nav.currentBackStackEntry!!)[DevTicketViewModel::class.java]
        // Doubling the list puts identical messages next to each other. A count of 2 shows that
        // each copy is drawn.
        rule.runOnUiThread { vm.messagesState.value = vm.messagesState.value.let { it + it } }
        assertEquals(2, rule.onAllNodesWithText("主机 demo_blog 访问 502").fetchSemanticsNodes().size)
    }

    @Test fun devTransferPublishAndCancel() {
        logInByKey(); show(Routes.DEV_TRANSFER)
        tap("我的"); see("可转让的主机")
        // Picks host 101 from the publish dialog's host list.
        tap("发布转让"); tap("#101  入门虚拟主机")
        // Field 0 is the price and field 1 the contact, in dialog order.
        type(0, "25"); type(1, "QQ 10001")
        tap("发布"); toast("已发布到转让市场")
        tap("¥25.00"); see("demo_blog")
        tap("取消转让"); toast("已取消转让"); see("已取消")
        // Cancelling must set the newest listing's status on the server to 0.
        assertEquals(0, server.panel.listings.last().status)
    }
}

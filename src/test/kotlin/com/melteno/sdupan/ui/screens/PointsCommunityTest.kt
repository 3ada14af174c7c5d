/*
 * Drives the points shop, card-key redemption, ranking boards, help, ticket and referral screens
 * under Robolectric, with StandInRule set up logged in, and checks what each screen shows against
 * the panel's own user records. Every test calls show first, which puts the screen under test at a
 * "start" route beside a real "ticket" route, so navigation away can be read back through nav.
 * Tests change the panel's demo user directly between steps to put the screen and the server out
 * of step, and they click through tap whenever a repeat request must not be held back by ApiGuard.
 */
package com.melteno.sdupan.ui.screens

import android.content.ClipboardManager
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.melteno.sdupan.StandInRule
import com.melteno.sdupan.UiSteps
import com.melteno.sdupan.data.remote.ApiGuard
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** 积分商城、卡密、排行榜、帮助、工单、推广：真实页面与视图模型，连到替身服务器。 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// Tall so whole lists compose; the default width kept: at w411dp a dialog with text fields never idles under Robolectric.
@Config(qualifiers = "h1400dp")
class PointsCommunityTest : UiSteps {
    /**
     * The server rule has order 1, which makes it the inner rule: it starts after the compose rule
     * and closes before it.
     */
    @get:Rule override val rule = createComposeRule()
    @get:Rule(order = 1) val server = StandInRule(loggedIn = true)
    /**
     * Set only by show, so a test that reads nav must call show before it does.
     */
    private lateinit var nav: NavHostController

    /**
     * The "ticket" destination lets a click on the help screen land on a real TicketScreen, whose
     * route the help test then asserts.
     */
    private fun show(screen: @Composable (NavHostController) -> Unit) {
        nav = showNav("start") { nav ->
            composable("start") { screen(nav) }
            composable("ticket") { TicketScreen(nav) }
        }
    }

    /**
     * The same label also shows on the page behind the dialog, so the match is limited to nodes
     * under a dialog; otherwise onNode would find two nodes and fail.
     */
    private fun inDialog(text: String): SemanticsNodeInteraction = rule.onNode(hasText(text) and hasAnyAncestor(isDialog()))
    /** A later user action: the guard's repeat cooldown cleared. */
    private fun tap(node: SemanticsNodeInteraction) { ApiGuard.reset(); node.performClick() }
    /**
     * A getter, so every read looks up the panel's current user list; first throws if no user is
     * named demo.
     */
    private val demo get() = server.panel.users.first { it.username == "demo" }

    /**
     * Worked numbers: the demo user has 500 points and the 5-yuan item costs 300, so a successful
     * exchange leaves 200 points and raises the balance from 100 to 105.
     */
    @Test fun pointsShopExchangeAndLog() {
        show { PointsScreen(it) }
        see("5 元余额"); see("500")
        rule.onNodeWithText("积分不足").assertIsNotEnabled() // 20 元余额 needs 1000
        // Spent elsewhere meanwhile: the screen still shows 500, the panel refuses.
        demo.points = 100
        // The first click opens the confirm dialog; only the dialog's button sends the request.
        rule.onNodeWithText("兑换").performClick(); tap(inDialog("兑换"))
        toast("积分不足")
        // Points are restored so that the very same exchange now succeeds.
        demo.points = 500
        rule.onNodeWithText("兑换").performClick(); tap(inDialog("兑换"))
        toast("兑换成功"); see("200")
        assertEquals(5.0 + 100.0, demo.balance, 1e-6)
        rule.onNodeWithText("积分明细").performClick()
        // The log lists the 500-point sign-up gift that the starting total came from.
        see("注册赠送"); rule.onNodeWithText("+500").assertExists()
    }

    /**
     * Redeems the same card twice. The first round credits 200 points (500 to 700), and the second
     * is refused, so the points stay at 700 and the list shows a single 200-point record.
     */
    @Test fun cdkeyCreditsOnce() {
        show { CdkeyScreen(it) }
        see("暂无兑换记录")
        repeat(2) {
            rule.onNode(hasSetTextAction()).performTextInput("CARD-0002-BBBB")
            tap(rule.onNodeWithText("立即兑换"))
            toast(if (it == 0) "兑换成功，当前积分 700" else "该卡密已被使用")
        }
        see("积分卡密 · +200 积分")
        assertEquals(700, demo.points)
    }

    /**
     * The default board shows the 1200-point leader, and each tab switch then shows that board's
     * top entry.
     */
    @Test fun rankingBoards() {
        show { RankingScreen(it) }
        see("1200分")
        for ((board, top) in listOf("充值榜" to "800元", "VIP榜" to "2级", "主机榜" to "3台")) {
            tap(rule.onNodeWithText(board)); see(top)
        }
        rule.onNodeWithText("演示用户").assertExists()
    }

    @Test fun helpChannelsCopyAndOpenTicket() {
        show { HelpScreen(it) }
        see("QQ 群"); rule.onNodeWithText("如何绑定域名？").assertExists()
        rule.onNodeWithText("QQ 群").performClick()
        // Clicking the QQ group copies its number; the clipboard is read from the Robolectric
        // application.
        val clip = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager::class.java)!!.primaryClip
        assertEquals("100200300", clip?.getItemAt(0)?.text.toString())
        // The label shows on more than one node, so the first one is clicked; waitForIdle lets the
        // navigation finish before the route is read.
        tap(rule.onAllNodesWithText("提交工单")[0])
        rule.waitForIdle()
        assertEquals("ticket", nav.currentDestination?.route)
    }

    @Test fun ticketSubmitAndList() {
        show { TicketScreen(it) }
        see("网站打不开")
        rule.onNodeWithText("提交工单").performClick()
        val fields = rule.onAllNodes(hasSetTextAction())
        // The body goes in first so the submit button can be checked while the title field,
        // fields[0], is still empty.
        fields[1].performTextInput("备案进度怎么查？")
        inDialog("提交").assertIsNotEnabled() // empty title
        fields[0].performTextInput("备案咨询")
        tap(inDialog("提交"))
        toast("工单已提交"); see("备案咨询")
    }

    /**
     * Worked numbers: a withdrawal of 0.5 is refused by the 1-yuan minimum, and one of 10 is
     * accepted, so ¥12.50 drops to ¥2.50 and a ¥10.00 record appears. Each round reopens the
     * dialog, with fields[0] for the amount and fields[1] for the account.
     */
    @Test fun referralInfoInviteesAndWithdraw() {
        show { AffScreen(it) }
        see("¥12.50"); see("Alice"); rule.onNodeWithText("Bob").assertExists()
        for ((amount, msg) in listOf("0.5" to "提现金额不能低于 1 元", "10" to "提现申请已提交")) {
            rule.onNodeWithText("申请提现").performClick()
            val fields = rule.onAllNodes(hasSetTextAction())
            fields[0].performTextInput(amount); fields[1].performTextInput("alipay demo@example.com")
            tap(inDialog("提交"))
            toast(msg)
        }
        see("¥2.50"); rule.onNodeWithText("¥10.00").assertExists()
    }
}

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
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.melteno.sdupan.data.remote.ApiGuard
import com.melteno.sdupan.data.repo.ApiRouter
import com.melteno.sdupan.data.repo.DevRepository
import com.melteno.sdupan.session.SessionStore
import com.melteno.sdupan.stubs.StandIn
import com.melteno.sdupan.ui.theme.SdupanTheme
import com.melteno.sdupan.ui.vm.ProvideSharedViewModels
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/** 积分商城、卡密、排行榜、帮助、工单、推广：真实页面与视图模型，连到替身服务器。 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// Tall so whole lists compose; the default width kept: at w411dp a dialog with text fields never idles under Robolectric.
@Config(qualifiers = "h1400dp")
class PointsCommunityTest {
    @get:Rule val rule = createComposeRule()
    private lateinit var server: StandIn
    private lateinit var nav: NavHostController

    @Before fun setUp() {
        server = StandIn.start()
        SessionStore.baseUrl = server.baseUrl
        ApiRouter.resetProbe()
        runBlocking { DevRepository.login("demo", "demo123") }
        ApiGuard.reset()
    }

    @After fun tearDown() = server.close()

    private fun show(screen: @Composable (NavHostController) -> Unit) = rule.setContent {
        SdupanTheme { ProvideSharedViewModels {
            nav = rememberNavController()
            NavHost(nav, startDestination = "start") {
                composable("start") { screen(nav) }
                composable("ticket") { TicketScreen(nav) }
            }
        } }
    }

    private fun waitFor(text: String) = rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    private fun waitToast(text: String) = rule.waitUntil(10_000) { rule.waitForIdle(); ShadowToast.getTextOfLatestToast() == text }
    private fun inDialog(text: String): SemanticsNodeInteraction = rule.onNode(hasText(text) and hasAnyAncestor(isDialog()))
    /** A later user action: the guard's repeat cooldown cleared. */
    private fun tap(node: SemanticsNodeInteraction) { ApiGuard.reset(); node.performClick() }
    private val demo get() = server.panel.users.first { it.username == "demo" }

    @Test fun pointsShopExchangeAndLog() {
        show { PointsScreen(it) }
        waitFor("5 元余额"); waitFor("500")
        rule.onNodeWithText("积分不足").assertIsNotEnabled() // 20 元余额 needs 1000
        // Spent elsewhere meanwhile: the screen still shows 500, the panel refuses.
        demo.points = 100
        rule.onNodeWithText("兑换").performClick(); tap(inDialog("兑换"))
        waitToast("积分不足")
        demo.points = 500
        rule.onNodeWithText("兑换").performClick(); tap(inDialog("兑换"))
        waitToast("兑换成功"); waitFor("200")
        assertEquals(5.0 + 100.0, demo.balance, 1e-6)
        rule.onNodeWithText("积分明细").performClick()
        waitFor("注册赠送"); rule.onNodeWithText("+500").assertExists()
    }

    @Test fun cdkeyCreditsOnce() {
        show { CdkeyScreen(it) }
        waitFor("暂无兑换记录")
        repeat(2) {
            rule.onNode(hasSetTextAction()).performTextInput("CARD-0002-BBBB")
            tap(rule.onNodeWithText("立即兑换"))
            waitToast(if (it == 0) "兑换成功，当前积分 200" else "该卡密已被使用")
        }
        waitFor("积分卡密 · +200 积分")
        assertEquals(700, demo.points)
    }

    @Test fun rankingBoards() {
        show { RankingScreen(it) }
        waitFor("1200分")
        for ((board, top) in listOf("充值榜" to "800元", "VIP榜" to "2级", "主机榜" to "3台")) {
            tap(rule.onNodeWithText(board)); waitFor(top)
        }
        rule.onNodeWithText("演示用户").assertExists()
    }

    @Test fun helpChannelsCopyAndOpenTicket() {
        show { HelpScreen(it) }
        waitFor("QQ 群"); rule.onNodeWithText("如何绑定域名？").assertExists()
        rule.onNodeWithText("QQ 群").performClick()
        val clip = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager::class.java)!!.primaryClip
        assertEquals("100200300", clip?.getItemAt(0)?.text.toString())
        tap(rule.onAllNodesWithText("提交工单")[0])
        rule.waitForIdle()
        assertEquals("ticket", nav.currentDestination?.route)
    }

    @Test fun ticketSubmitAndList() {
        show { TicketScreen(it) }
        waitFor("网站打不开")
        rule.onNodeWithText("提交工单").performClick()
        val fields = rule.onAllNodes(hasSetTextAction())
        fields[1].performTextInput("备案进度怎么查？")
        inDialog("提交").assertIsNotEnabled() // empty title
        fields[0].performTextInput("备案咨询")
        tap(inDialog("提交"))
        waitToast("工单已提交"); waitFor("备案咨询")
    }

    @Test fun referralInfoInviteesAndWithdraw() {
        show { AffScreen(it) }
        waitFor("¥12.50"); waitFor("Alice"); rule.onNodeWithText("Bob").assertExists()
        for ((amount, msg) in listOf("0.5" to "提现金额不能低于 1 元", "10" to "提现申请已提交")) {
            rule.onNodeWithText("申请提现").performClick()
            val fields = rule.onAllNodes(hasSetTextAction())
            fields[0].performTextInput(amount); fields[1].performTextInput("alipay demo@example.com")
            tap(inDialog("提交"))
            waitToast(msg)
        }
        waitFor("¥2.50"); rule.onNodeWithText("¥10.00").assertExists()
    }
}

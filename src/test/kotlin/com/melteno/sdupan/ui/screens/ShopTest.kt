package com.melteno.sdupan.ui.screens

import android.webkit.WebView
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.melteno.sdupan.data.remote.ApiGuard
import com.melteno.sdupan.data.repo.ApiRouter
import com.melteno.sdupan.data.repo.DevRepository
import com.melteno.sdupan.session.SessionStore
import com.melteno.sdupan.stubs.StandIn
import com.melteno.sdupan.ui.nav.Routes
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
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView

/** 商城与主机：产品、下单、主机详情、网页、消费/充值记录、公告，经真实页面与视图模型连到替身服务器。 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShopTest.PostingWebView::class])
class ShopTest {
    @get:Rule val rule = createComposeRule()
    private lateinit var server: StandIn
    private lateinit var nav: NavHostController

    /** Robolectric 的 WebView 影子不记录 postUrl：补上这一项。 */
    @Implements(WebView::class)
    class PostingWebView : ShadowWebView() {
        @Implementation protected fun postUrl(url: String, data: ByteArray) { posted = url to String(data) }
        companion object { var posted: Pair<String, String>? = null }
    }

    @Before fun setUp() {
        server = StandIn.start()
        SessionStore.baseUrl = server.baseUrl
        ApiRouter.resetProbe()
        runBlocking { DevRepository.login("demo", "demo123") }
        ApiGuard.reset()
        PostingWebView.posted = null
    }

    @After fun tearDown() = server.close()

    /** 页面按 App 的方式包裹；web 路由与 AppNavHost 一样解析 post 与 title。 */
    private fun show(start: String, screen: @Composable (NavHostController) -> Unit) = rule.setContent {
        SdupanTheme {
            ProvideSharedViewModels {
                nav = rememberNavController()
                NavHost(nav, startDestination = "start") {
                    composable("start") { screen(nav) }
                    composable(Routes.ORDERS) {}
                    composable(Routes.WEB, listOf(navArgument("url") { type = NavType.StringType },
                        navArgument("post") { type = NavType.StringType; defaultValue = "" },
                        navArgument("title") { type = NavType.StringType; defaultValue = "" })) { e ->
                        val post = e.arguments?.getString("post").orEmpty()
                        WebScreen(nav, e.arguments?.getString("url").orEmpty(), e.arguments?.getString("title").orEmpty(),
                            if (post.isBlank()) "GET" else "POST", decodeFields(post))
                    }
                }
            }
        }
    }

    private fun tap(text: String) { ApiGuard.reset(); rule.onNodeWithText(text).performClick(); rule.waitForIdle() }
    private fun waitText(text: String, substring: Boolean = false) =
        rule.waitUntil(5_000) { rule.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }
    private fun lastLoadedUrl() = null as String?

    @Test fun buyCreatesOrderAndBalanceDrops() {
        show("buy") { BuyScreen(it, 11) }
        waitText("账户余额 ¥100.00")
        tap("香港 BGP")
        rule.onNode(hasSetTextAction() and hasText("主机账号")).performTextInput("demo_new")
        rule.onNode(hasSetTextAction() and hasText("主机密码")).performTextInput("secret1")
        tap("立即下单")
        rule.waitUntil(5_000) { nav.currentDestination?.route == Routes.ORDERS }
        assertEquals(90.1, server.panel.users.first { it.username == "demo" }.balance, 1e-6)
    }

    @Test fun consumeRecordsFilteredBySearch() {
        show("c") { ConsumeRecordScreen(it) }
        waitText("购买 入门虚拟主机", substring = true)
        rule.onNode(hasSetTextAction()).performTextInput("H999")
        waitText("暂无消费记录")
        rule.onNode(hasSetTextAction()).performTextReplacement("H100101")
        waitText("购买 入门虚拟主机", substring = true)
    }

    @Test fun announcementShowsItsText() {
        show("a") { AnnouncementScreen(it, 2) }
        waitText("香港 BGP 线路已完成升级，带宽提升至 100M。")
    }
}

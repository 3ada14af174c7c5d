package com.melteno.sdupan.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.datastore.preferences.core.edit
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.melteno.sdupan.data.remote.ApiGuard
import com.melteno.sdupan.data.repo.ApiRouter
import com.melteno.sdupan.data.repo.DevRepository
import com.melteno.sdupan.data.repo.Repository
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/** Transfer market (J26) and domain market (J27) through the real screens against the stand-in. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MarketsTest {
    @get:Rule val rule = createComposeRule()
    private lateinit var server: StandIn
    private val demo get() = server.panel.users.first { it.username == "demo" }

    @Before fun setUp() {
        server = StandIn.start()
        runBlocking { SessionStore.store.edit { it.clear() } }
        SessionStore.baseUrl = server.baseUrl
        ApiRouter.resetProbe()
    }

    @After fun tearDown() = server.close()

    private fun open(user: String = "demo", pw: String = "demo123", screen: @Composable (NavHostController) -> Unit) {
        runBlocking { DevRepository.login(user, pw) }
        ApiGuard.reset()
        rule.setContent { SdupanTheme { ProvideSharedViewModels { screen(rememberNavController()) } } }
    }

    private fun shows(text: String, substring: Boolean = false) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    private fun gone(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    /** A user action after the last one: the guard's 4 s cooldown cleared. */
    private fun tap(text: String, substring: Boolean = false): SemanticsNodeInteraction {
        ApiGuard.reset()
        return rule.onNodeWithText(text, substring).performClick()
    }

    private fun field(placeholder: String) = rule.onNode(hasSetTextAction() and hasText(placeholder))

    /** The test runs on the paused main looper: idle it so the tip's coroutine and the toast run. */
    private fun toastIs(text: String) = rule.waitUntil(10_000) { rule.waitForIdle(); ShadowToast.getTextOfLatestToast() == text }

    // ---- transfer ----

    @Test fun transferMarketAndMineShow_publishingAHostListsIt() {
        open { TransferScreen(it) }
        shows("¥30.00")
        tap("我的"); shows("暂无我的转让")
        tap("发布转让"); shows("demo_blog", substring = true)
        tap("demo_blog", substring = true)
        field("例如 200").performTextInput("50")
        field("QQ / 微信 / 手机号").performTextInput("QQ 10001")
        tap("提交审核")
        toastIs("已发布到转让市场")
        shows("出售中"); shows("售价 ¥50.00", substring = true)
        tap("市场"); shows("¥50.00")
    }

    @Test fun buyingAListedHostTakesTheBalanceAndMovesIt() {
        open { TransferScreen(it) }
        shows("¥30.00")
        tap("立即购买"); tap("确认支付")
        toastIs("购买成功，主机已过户")
        shows("暂无转让主机")
        assertEquals(70.0, demo.balance, 1e-6)
        assertEquals("demo", server.panel.hosts.first { it.id == 201 }.user.username)
    }

    @Test fun buyingWithTooLittleBalanceIsRefusedAndKeepsTheListing() {
        open("bob", "bob12345") { TransferScreen(it) }
        shows("¥30.00")
        tap("立即购买"); tap("确认支付")
        toastIs("余额不足，请先充值")
        shows("¥30.00")
        assertEquals(1, server.panel.listings.count { it.status == 1 })
    }

    @Test fun cancellingMyListingRemovesItFromTheMarket() {
        runBlocking { DevRepository.login("demo", "demo123") }
        ApiGuard.reset()
        runBlocking { Repository.transferPublish(101, 50.0, "QQ 10001") }
        open { TransferScreen(it) }
        shows("¥50.00")
        tap("我的"); shows("出售中")
        ApiGuard.reset()
        rule.onNode(hasClickAction() and hasAnySibling(hasText("出售中"))).performClick()
        toastIs("已取消")
        shows("已取消")
        tap("市场"); gone("¥50.00"); shows("¥30.00")
    }

    // ---- domain ----

    @Test fun domainShopListsAndSearchNarrows() {
        open { DomainScreen(it) }
        shows("example-shop.com"); shows("demo-blog.net")
        ApiGuard.reset()
        val search = rule.onNode(hasSetTextAction())
        search.performTextInput("blog")
        search.performImeAction()
        gone("example-shop.com"); shows("demo-blog.net")
        search.performTextReplacement("shop")
        tap("搜索")
        gone("demo-blog.net"); shows("example-shop.com")
    }

    @Test fun buyingADomainMovesItToMine() {
        open { DomainScreen(it) }
        shows("example-shop.com")
        ApiGuard.reset()
        rule.onAllNodesWithText("购买")[0].performClick()
        tap("确定购买")
        toastIs("购买成功")
        gone("example-shop.com")
        assertEquals(12.0, demo.balance, 1e-6)
        tap("我的域名"); shows("example-shop.com")
    }

    @Test fun sellingAddsADomainToTheShop() {
        open { DomainScreen(it) }
        shows("demo-blog.net")
        tap("我要出售")
        field("example.com").performTextInput("new-site.org")
        field("例如 388").performTextInput("66")
        tap("提交上架")
        toastIs("域名已上架")
        shows("new-site.org")
        tap("我的域名"); shows("new-site.org")
    }

    @Test fun sellingWithAnEmptyDomainIsRefused() {
        open { DomainScreen(it) }
        tap("我要出售")
        field("例如 388").performTextInput("66")
        rule.onNodeWithText("提交上架").assertIsNotEnabled()
    }

    @Test fun delistingRemovesADomainFromTheShop() {
        open { DomainScreen(it) }
        shows("demo-blog.net")
        tap("我的域名"); shows("demo-blog.net")
        ApiGuard.reset()
        rule.onNode(hasClickAction() and hasAnySibling(hasText("demo-blog.net"))).performClick()
        tap("确定下架")
        toastIs("已下架")
        shows("已下架") // mine keeps it, marked delisted
        ApiGuard.reset()
        rule.onAllNodesWithText("域名商城")[1].performClick() // [0] is the page title
        shows("example-shop.com"); gone("demo-blog.net")
    }
}

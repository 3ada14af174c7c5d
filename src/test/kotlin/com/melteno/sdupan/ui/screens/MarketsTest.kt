/*
 * Covers the transfer and domain markets by composing TransferScreen or DomainScreen directly,
 * after logging in with a username and password. Tests act as a user, resetting ApiGuard before
 * each click. They check toasts and on-screen text, and also balances, owners and listing status
 * in the server's panel. The seeded data drives the numbers: demo can afford the ¥30.00 listing
 * and ends at 70, while bob cannot.
 */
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
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.melteno.sdupan.StandInRule
import com.melteno.sdupan.UiSteps
import com.melteno.sdupan.data.remote.ApiGuard
import com.melteno.sdupan.data.repo.Repository
import com.melteno.sdupan.logIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Transfer market (J26) and domain market (J27) through the real screens against the stand-in. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MarketsTest : UiSteps {
    @get:Rule override val rule = createComposeRule()
    @get:Rule(order = 1) val server = StandInRule()
    /**
     * Looked up by username on every access, so balances read after an action are current.
     */
    private val demo get() = server.panel.users.first { it.username == "demo" }

    private fun open(user: String = "demo", pw: String = "demo123", screen: @Composable (NavHostController) -> Unit) {
        logIn(user, pw)
        // There is no NavHost here. The screen gets a bare controller, so these tests check screen
        // state and the server, not routing.
        host { screen(rememberNavController()) }
    }

    /** A user action after the last one: the guard's 4 s cooldown cleared. */
    private fun tap(text: String, substring: Boolean = false): SemanticsNodeInteraction {
        ApiGuard.reset()
        // With substring set, text inside a longer label also matches, e.g. a host row that
        // contains demo_blog.
        return rule.onNodeWithText(text, substring).performClick()
    }

    // ---- transfer ----

    @Test fun transferMarketAndMineShow_publishingAHostListsIt() {
        open { TransferScreen(it) }
        see("¥30.00")
        tap("我的"); see("暂无我的转让")
        // The publish form lists demo's hosts, and the row containing demo_blog is chosen.
        tap("发布转让"); see("demo_blog", substring = true)
        tap("demo_blog", substring = true)
        field("例如 200").performTextInput("50")
        field("QQ / 微信 / 手机号").performTextInput("QQ 10001")
        tap("提交审核")
        toast("已发布到转让市场")
        // The new listing shows under 我的 as 出售中 with its price, then in the market as ¥50.00.
        see("出售中"); see("售价 ¥50.00", substring = true)
        tap("市场"); see("¥50.00")
    }

    @Test fun buyingAListedHostTakesTheBalanceAndMovesIt() {
        open { TransferScreen(it) }
        see("¥30.00")
        tap("立即购买"); tap("确认支付")
        toast("购买成功，主机已过户")
        see("暂无转让主机")
        // The ¥30.00 price comes off demo's balance, leaving 70.0, and host 201 now belongs to
        // demo.
        assertEquals(70.0, demo.balance, 1e-6)
        assertEquals("demo", server.panel.hosts.first { it.id == 201 }.user.username)
    }

    @Test fun buyingWithTooLittleBalanceIsRefusedAndKeepsTheListing() {
        open("bob", "bob12345") { TransferScreen(it) }
        see("¥30.00")
        tap("立即购买"); tap("确认支付")
        // bob's payment is refused, so exactly one listing stays at status 1 and the listing
        // remains on screen.
        toast("余额不足，请先充值")
        see("¥30.00")
        assertEquals(1, server.panel.listings.count { it.status == 1 })
    }

    @Test fun cancellingMyListingRemovesItFromTheMarket() {
        logIn()
        // Publishes host 101 through Repository directly, so the test starts with a listing of its
        // own.
        runBlocking { Repository.transferPublish(101, 50.0, "QQ 10001") }
        open { TransferScreen(it) }
        see("¥50.00")
        tap("我的"); see("出售中")
        ApiGuard.reset()
        // The cancel control is found as the clickable node next to the 出售中 label, not by its own
        // text.
        rule.onNode(hasClickAction() and hasAnySibling(hasText("出售中"))).performClick()
        toast("已取消")
        see("已取消")
        // Back in the market, only the seeded ¥30.00 listing remains.
        tap("市场"); gone("¥50.00"); see("¥30.00")
    }

    // ---- domain ----

    @Test fun domainShopListsAndSearchNarrows() {
        open { DomainScreen(it) }
        see("example-shop.com"); see("demo-blog.net")
        ApiGuard.reset()
        // onNode requires a single match, so the search box must be the screen's only text input.
        val search = rule.onNode(hasSetTextAction())
        search.performTextInput("blog")
        // The first search goes through the IME action and the second through the 搜索 button, so
        // both paths are exercised.
        search.performImeAction()
        gone("example-shop.com"); see("demo-blog.net")
        search.performTextReplacement("shop")
        tap("搜索")
        gone("demo-blog.net"); see("example-shop.com")
    }

    @Test fun buyingADomainMovesItToMine() {
        open { DomainScreen(it) }
        see("example-shop.com")
        ApiGuard.reset()
        rule.onAllNodesWithText("购买")[0].performClick()
        tap("确定购买")
        toast("购买成功")
        gone("example-shop.com")
        // Buying the first domain takes its price from demo's balance, leaving 12.0, and moves it
        // to 我的域名.
        assertEquals(12.0, demo.balance, 1e-6)
        tap("我的域名"); see("example-shop.com")
    }

    @Test fun sellingAddsADomainToTheShop() {
        open { DomainScreen(it) }
        see("demo-blog.net")
        tap("我要出售")
        field("example.com").performTextInput("new-site.org")
        field("例如 388").performTextInput("66")
        tap("提交上架")
        toast("域名已上架")
        see("new-site.org")
        tap("我的域名"); see("new-site.org")
    }

    @Test fun sellingWithAnEmptyDomainIsRefused() {
        open { DomainScreen(it) }
        tap("我要出售")
        field("例如 388").performTextInput("66")
        // With the domain left empty and only a price entered, the submit button must stay
        // disabled.
        rule.onNodeWithText("提交上架").assertIsNotEnabled()
    }

    @Test fun delistingRemovesADomainFromTheShop() {
        open { DomainScreen(it) }
        see("demo-blog.net")
        tap("我的域名"); see("demo-blog.net")
        ApiGuard.reset()
        // The delist control is the clickable sibling of the domain name in the 我的域名 list.
        rule.onNode(hasClickAction() and hasAnySibling(hasText("demo-blog.net"))).performClick()
        tap("确定下架")
        toast("已下架")
        see("已下架") // mine keeps it, marked delisted
        ApiGuard.reset()
        rule.onAllNodesWithText("域名商城")[1].performClick() // [0] is the page title
        // In the shop, the delisted domain must be gone while the other stays listed.
        see("example-shop.com"); gone("demo-blog.net")
    }
}

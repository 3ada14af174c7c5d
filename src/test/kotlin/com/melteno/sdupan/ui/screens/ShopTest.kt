package com.melteno.sdupan.ui.screens

import android.content.ClipboardManager
import android.content.Context
import android.webkit.WebView
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.melteno.sdupan.StandInRule
import com.melteno.sdupan.UiSteps
import com.melteno.sdupan.data.remote.ApiGuard
import com.melteno.sdupan.ui.nav.AppNavHost
import com.melteno.sdupan.ui.nav.Routes
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView

/** Shop and hosts (issue 8) through the real screens and view models, against the stand-in panel. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShopTest.RecordingWebView::class])
class ShopTest : UiSteps {
    @get:Rule override val rule = createComposeRule()
    @get:Rule(order = 1) val server = StandInRule(loggedIn = true)
    override val timeout = 8_000L
    private lateinit var nav: NavHostController

    /** Robolectric's WebView shadow keeps no record of postUrl; this one does, and keeps the last GET too. */
    @Implements(WebView::class)
    class RecordingWebView : ShadowWebView() {
        /**
         * Keeps only the latest post: the URL and the body bytes, decoded with the JVM's default
         * charset.
         */
        @Implementation protected fun postUrl(url: String, data: ByteArray) { posted = url to String(data) }
        /**
         * super runs first, so the shadow's own loaded-URL bookkeeping still happens.
         */
        @Implementation override fun loadUrl(url: String) { super.loadUrl(url); loaded = url }
        /**
         * Static, so tests can read the values without reaching the shadow instance; they persist
         * across tests, which is why setUp resets them.
         */
        companion object { var posted: Pair<String, String>? = null; var loaded: String? = null }
    }

    @Before fun setUp() { RecordingWebView.posted = null; RecordingWebView.loaded = null }

    /**
     * A getter, so a read made after a reset or renewal sees the host's current password, state
     * and expiry.
     */
    private val demoBlog get() = server.panel.hosts.first { it.id == 101 }

    /** The app's own navigation, wrapped as MainActivity wraps it, opened at [route]. */
    private fun show(route: String) {
        // waitForIdle lets the host set its start destination before navigate runs, and navigate
        // runs on the UI thread, where NavController calls belong.
        host { nav = rememberNavController(); AppNavHost(nav) }
        rule.waitForIdle()
        ApiGuard.reset()
        rule.runOnUiThread { nav.navigate(route) }
    }

    /** A user action: the guard's per-request cooldown cleared first. */
    private fun tap(text: String) {
        ApiGuard.reset()
        // Screens with no scrollable node, or with more than one, make onNode throw; runCatching
        // ignores that and the click is tried anyway.
        runCatching { rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text)) }
        rule.onNodeWithText(text).performClick()
        rule.waitForIdle()
    }
    /** Waits while the main looper runs (network results, toasts and navigation arrive there). */
    override fun see(text: String, substring: Boolean) = until { shown(text, substring) }
    private fun type(label: String, text: String) = field(label).performTextInput(text)

    @Test fun productsByCategoryOpenTheirBuyPage() {
        show(Routes.PRODUCTS)
        see("虚拟主机"); see("云服务器"); see("商务虚拟主机")
        tap("商务虚拟主机")
        see("年付")
        // The business hosting product is expected to open the buy page with cartId 12.
        assertEquals(12, nav.currentBackStackEntry?.arguments?.getInt("cartId"))
    }

    /**
     * Worked numbers: the balance starts at ¥100.00 and the order leaves ¥90.10, so the chosen
     * plan costs ¥9.90.
     */
    @Test fun anOrderIsCreatedListedOnTheOrdersPageAndTheBalanceDrops() {
        show(Routes.buy(11))
        see("账户余额 ¥100.00")
        tap("香港 BGP")
        type("主机账号", "demo_new"); type("主机密码", "secret1")
        tap("立即下单")
        see("账号 demo_new")
        assertEquals("下单成功，剩余余额 ¥90.10，正在为您开通主机", ShadowToast.getTextOfLatestToast())
    }

    @Test fun tooLittleBalanceKeepsTheBuyPage() {
        // With a balance of ¥5.00 the plan cannot be paid, so the order is refused.
        server.panel.users.first { it.username == "demo" }.balance = 5.0
        show(Routes.buy(11))
        see("账户余额 ¥5.00")
        tap("上海电信")
        type("主机账号", "demo_new"); type("主机密码", "secret1")
        tap("立即下单")
        // A toast is outside the compose tree, so until polls ShadowToast; the route must still be
        // the buy page.
        until { ShadowToast.getTextOfLatestToast() == "余额不足，请先充值" }
        assertEquals(Routes.BUY, nav.currentDestination?.route)
    }

    @Test fun theHostListOpensAHost() {
        show(Routes.HOST_LIST)
        see("入门虚拟主机")
        tap("入门虚拟主机")
        see("demo_blog")
        assertEquals(101, nav.currentBackStackEntry?.arguments?.getInt("orderId"))
    }

    @Test fun resetShowsTheNewPasswordAndCopiesIt() {
        show(Routes.hostDetail(101))
        see("demo_blog")
        tap("重置密码")
        see("重置成功")
        // The password is read from the panel after the reset, so it is the new one.
        see("新密码：${demoBlog.password}")
        tap("复制")
        val clip = RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(demoBlog.password, clip.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test fun suspendThenResumeFlipsTheState() {
        show(Routes.hostDetail(101))
        see("运行中")
        tap("暂停主机")
        see("已暂停"); see("恢复主机")
        // In the panel's record, state 2 is paused and state 1 is running.
        assertEquals(2, demoBlog.state)
        tap("恢复主机")
        see("运行中"); see("暂停主机")
        assertEquals(1, demoBlog.state)
    }

    @Test fun renewMovesTheExpiry() {
        // Computed before the screen opens, from the expiry as it stands: renewing adds one month.
        val next = demoBlog.expire.plusMonths(1).toString()
        show(Routes.hostDetail(101))
        see(demoBlog.expire.toString())
        tap("续费")
        see(next)
    }

    @Test fun thePanelPostsItsFieldsOnTheWebPage() {
        show(Routes.hostDetail(101))
        see("demo_blog")
        tap("登录控制面板")
        until { RecordingWebView.posted != null }
        // The login is a form POST to /panel/login, with the host's account and password as the
        // body.
        assertEquals(server.baseUrl + "/panel/login" to "username=demo_blog&password=${demoBlog.password}", RecordingWebView.posted)
    }

    @Test fun fieldsSurviveEncodingWithReservedCharacters() {
        // The values cover a space, & and =, %, non-ASCII text and an empty value; the round trip
        // must give back an equal map.
        val fields = mapOf("user name" to "a&b=c", "密码" to "100% 好", "empty" to "")
        assertEquals(fields, decodeFields(encodeFields(fields)))
    }

    @Test fun consumeRecordsAreFilteredBySearch() {
        show(Routes.CONSUME_RECORD)
        see("购买 入门虚拟主机", substring = true)
        rule.onNode(hasSetTextAction()).performTextInput("H999")
        see("暂无消费记录")
        // performTextReplacement swaps out the text rather than appending to it, so the field
        // holds only the order number.
        rule.onNode(hasSetTextAction()).performTextReplacement("H100101")
        see("购买 入门虚拟主机", substring = true)
    }

    @Test fun rechargeOpensThePayPageByGet() {
        show(Routes.RECHARGE_RECORD)
        see("¥300.00")
        tap("充值")
        tap("¥50")
        tap("去支付")
        see("在线支付")
        // The recharge made by the pay button is the panel's last record, for 50.
        val rec = server.panel.recs.last()
        assertEquals(50.0, rec.money, 1e-9)
        until { RecordingWebView.loaded != null }
        // The pay page is opened by GET at /pay/ followed by the record's number.
        assertEquals("${server.baseUrl}/pay/${rec.no}", RecordingWebView.loaded)
    }

    @Test fun anAnnouncementShowsItsText() {
        show(Routes.announcement(2))
        see("香港线路升级完成")
        see("香港 BGP 线路已完成升级，带宽提升至 100M。")
    }
}

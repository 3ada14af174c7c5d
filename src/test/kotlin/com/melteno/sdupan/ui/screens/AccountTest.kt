/*
 * Drives the account, devices and console screens through a small NavHost against the StandIn
 * server, which StandInRule starts already logged in. show builds the graph with plain Text
 * placeholders for the login page and host detail, so leaving a screen is checked by seeing the
 * placeholder's text. Each tap resets ApiGuard before clicking. Assertions wait with see, gone or
 * until, then read the server's panel records or SessionStore.
 */
package com.melteno.sdupan.ui.screens

import androidx.compose.material3.Text
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.navigation.compose.composable
import com.melteno.sdupan.StandInRule
import com.melteno.sdupan.UiSteps
import com.melteno.sdupan.data.remote.ApiGuard
import com.melteno.sdupan.logInByKey
import com.melteno.sdupan.session.SessionStore
import com.melteno.sdupan.stubs.StandIn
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

/** J21 J22 J10: account (profile, server address), devices, console. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1000dp")
class AccountTest : UiSteps {
    @get:Rule override val rule = createComposeRule()
    // 账号密码登录：本机在设备列表里是 is_current 的那台
    @get:Rule(order = 1) val server = StandInRule(loggedIn = true)
    override val partial = true
    /**
     * A getter, so every read fetches the first seeded user again and assertions see the server's
     * current values.
     */
    private val demo get() = server.panel.users.first()

    private fun show(route: String) {
        val nav = showNav("home") { nav ->
            composable("home") { Text("起始页") }
            composable("login") { Text("登录页") }
            composable("account") { AccountScreen(nav) }
            composable("devices") { DeviceScreen(nav) }
            composable("console") { ConsoleScreen(nav) }
            // Puts the orderId argument into the text, so a test can check which host was opened,
            // e.g. "主机详情 101".
            composable("host_detail/{orderId}") { Text("主机详情 " + it.arguments?.getString("orderId")) }
        }
        // Navigates from the home placeholder once composition is idle, leaving home under the
        // screen on the back stack.
        rule.runOnIdle { nav.navigate(route) }
    }

    /**
     * Overrides gone to poll shown with false as its second argument until the text is absent.
     */
    override fun gone(text: String) = until { !shown(text, false) }
    /** One user action: the guard's cooldown for repeated reads is over by then. */
    private fun tap(text: String, index: Int = 0) {
        ApiGuard.reset()
        // index picks among several nodes with the same text. The default is 0, the first in the
        // tree.
        rule.onAllNodesWithText(text)[index].performClick()
    }

    @Test fun profileIsSaved() {
        show("account")
        see("演示用户")
        // Fields are located by their current text and then replaced. The second field holds the
        // seeded address 上海.
        rule.onNodeWithText("演示用户").performTextReplacement("新名字")
        rule.onNodeWithText("上海").performTextReplacement("北京")
        tap("保存资料")
        until { ShadowToast.getTextOfLatestToast() == "保存成功" }
        // The saved profile must reach both the server's user record and the nickname cached in
        // SessionStore.
        assertEquals("新名字" to "北京", demo.nickname to demo.address)
        assertEquals("新名字", SessionStore.nickname)
    }

    @Test fun theNextRequestGoesToTheNewServerAddress() {
        // 两个替身都认这对种子凭证，看资料改到了哪一边
        logInByKey()
        val other = StandIn.start()
        // The finally block closes the second server even when an assertion fails.
        try {
            show("account")
            see("演示用户")
            rule.onNodeWithText(server.baseUrl).performTextReplacement(other.baseUrl)
            tap("保存地址")
            assertEquals(other.baseUrl, SessionStore.baseUrl)
            rule.onNodeWithText("演示用户").performTextReplacement("换了服务器")
            tap("保存资料")
            until { other.panel.users.first().nickname == "换了服务器" }
            assertEquals("演示用户", demo.nickname)
        } finally { other.close() }
    }

    @Test fun devicesBlockKickDelete() {
        show("devices")
        see("Chrome · Windows")
        // 种子里的网页设备排第一，本机（SDUPAN App）第二
        tap("拉黑")
        see("已拉黑")
        // Blocking the first listed device sets its status on the server to 0.
        assertEquals(0, server.panel.devices.first().status)
        tap("踢下线")
        see("已下线")
        tap("删除记录")
        gone("Chrome · Windows")
        // 踢本机：清登录态并去登录页
        tap("踢下线")
        see("登录页")
        assertFalse(SessionStore.hasCredential())
    }

    /** Texts in screen order, to read a metric's value next to its label. */
    private fun texts(): List<String> {
        val out = mutableListOf<String>()
        // Walks the unmerged tree depth-first, parent before children, so a value and its label
        // come out adjacent in layout order.
        fun walk(n: SemanticsNode) {
            n.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
            n.children.forEach(::walk)
        }
        walk(rule.onRoot(useUnmergedTree = true).fetchSemanticsNode())
        return out
    }

    @Test fun consoleShowsCountsAndRecentHostsAndChecksInOnce() {
        show("console")
        see("入门虚拟主机")
        val t = texts()
        // Takes the text just before a label. With ["1", "运行中主机", …], metric("运行中主机") is "1". A
        // missing label gives indexOf −1, so the index is −2 and the call throws.
        fun metric(label: String) = t[t.indexOf(label) - 1]
        assertEquals(listOf("1", "1", "3"), listOf("运行中主机", "待处理工单", "未读公告").map(::metric))
        assertTrue("商务虚拟主机" in t && "云服务器 2核4G" in t)
        tap("立即签到")
        see("今日已签到")
        assertEquals("签到成功，+10 积分", ShadowToast.getTextOfLatestToast())
        // Checking in adds 10 points, so the seeded user's points must read 510 afterwards.
        assertEquals(510, demo.points)
        tap("入门虚拟主机")
        // Tapping a recent host routes to host_detail with order id 101.
        see("主机详情 101")
    }
}

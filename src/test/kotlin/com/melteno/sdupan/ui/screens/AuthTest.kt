/*
 * Drives the login, registration and QR-scan screens through a NavHost against a StandIn server
 * that starts logged out, then checks SessionStore for the resulting credential. show routes from
 * a home placeholder, so seeing "起始页" means the screen navigated back home. Fields are found by
 * their label text and filled with performTextInput. The QR tests play the web side by changing
 * the server's panel records directly while holding the panel's lock.
 */
package com.melteno.sdupan.ui.screens

import android.os.Looper
import androidx.compose.material3.Text
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.navigation.compose.composable
import com.melteno.sdupan.StandInRule
import com.melteno.sdupan.UiSteps
import com.melteno.sdupan.logInByKey
import com.melteno.sdupan.session.SessionStore
import com.melteno.sdupan.stubs.Panel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

/** J3 J4 J5 J7: register, log in (password / key + secret), QR both ways through the manual entry. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h900dp")
class AuthTest : UiSteps {
    @get:Rule override val rule = createComposeRule()
    @get:Rule(order = 1) val server = StandInRule()
    override val partial = true

    private fun show(route: String) {
        val nav = showNav("home") { nav ->
            composable("home") { Text("起始页") }
            composable("login") { LoginScreen(nav) }
            composable("register") { RegisterScreen(nav) }
            composable("scan") { ScanScreen(nav) }
        }
        rule.runOnIdle { nav.navigate(route) }
    }

    /**
     * Matches one node by exact text. It fails if the text is missing or shown more than once.
     */
    private fun tap(text: String) = rule.onNodeWithText(text).performClick()
    private fun type(field: String, text: String) = rule.onNodeWithText(field).performTextInput(text)

    @Test fun registerThenLogInWithThatAccount() {
        show("login")
        tap("立即注册")
        type("登录账号（登录用）", "newbie")
        type("昵称", "新人")
        type("登录密码（≥6位）", "secret1")
        type("确认密码", "secret1")
        type("QQ 号码（4-12 位数字）", "123456")
        // The same label is now the register form's submit button. Success returns to the login
        // page, which "立即登录" confirms.
        tap("立即注册")
        see("立即登录")
        // 注册成功后登录页预填新账号，只需输入密码
        rule.onNodeWithText("newbie").assertExists()
        type("登录密码", "secret1")
        tap("立即登录")
        see("起始页")
        // Logging in stores a credential and the username chosen at registration.
        assertTrue(SessionStore.hasCredential())
        assertEquals("newbie", SessionStore.username)
    }

    @Test fun wrongPasswordShowsThePanelsMessage() {
        show("login")
        type("登录账号（注册时填的账号）", "demo")
        type("登录密码", "nope-nope")
        tap("立即登录")
        // The server's own error text is shown, and no credential is stored.
        see("账号或密码错误（账号是注册时填写的登录账号")
        assertFalse(SessionStore.hasCredential())
    }

    @Test fun logInWithKeyAndSecret() {
        show("login")
        tap("凭证登录")
        type("凭证 Key（lk_ 开头）", "ak_demo")
        type("凭证 Secret（ls_ 开头）", "sk_demo")
        tap("验证并登录")
        see("起始页")
        // username may be filled after navigation, so it is polled rather than read once.
        until { SessionStore.username == "demo" }
        assertEquals("ak_demo", SessionStore.apiKey)
    }

    @Test fun aWrongKeyKeepsTheLoginPageAndTheOldState() {
        show("login")
        tap("凭证登录")
        type("凭证 Key（lk_ 开头）", "ak_nobody")
        type("凭证 Secret（ls_ 开头）", "sk_nobody")
        tap("验证并登录")
        // 校验结束（按钮文字恢复）后仍在登录页，未留下错误凭证
        see("验证并登录")
        // The credential tab is still present, showing the page did not change.
        rule.onNodeWithText("凭证登录").assertExists()
        assertFalse(SessionStore.hasCredential())
    }

    /**
     * Enters QR content through the manual-entry path: open it, paste the raw text, submit.
     */
    private fun submitQr(raw: String) {
        tap("手动输入")
        type("粘贴二维码内容", raw)
        tap("提交")
    }

    @Test fun qrLogsThisPhoneInOnceTheWebConfirms() {
        show("scan")
        // The pasted URL carries the token, and the server keeps the record under
        // "phone-login-42", which the test edits below.
        submitQr("https://panel.example/qr?token=phone-login-42")
        see("等待网页端确认…")
        assertFalse(SessionStore.hasCredential())
        // 网页端（demo 已登录）点了「授权登录」
        synchronized(server.panel) {
            server.panel.qrs.getValue("phone-login-42").apply { user = server.panel.users.first(); status = "confirmed" }
        }
        // Advances the main looper by five seconds, so delayed checks of the QR status on the main
        // thread run and see "confirmed".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        see("登录成功，本机凭证永久有效")
        assertTrue(SessionStore.hasCredential())
        until { SessionStore.username == "demo" }
    }

    @Test fun qrFromALoggedInPhoneConfirmsAWebLogin() {
        logInByKey()
        val web = synchronized(server.panel) {
            // getOrPut reuses a record with this token or seeds a waiting one for a Chrome
            // browser. web keeps the reference so its status can be read afterwards.
            server.panel.qrs.getOrPut("web-login-0001") { Panel.Qr("web-login-0001", "s", "web-chrome", "Chrome · Windows", "waiting") }
        }
        show("scan")
        submitQr("web-login-0001")
        see("允许这次登录？")
        tap("确认登录")
        see("已确认登录")
        // Confirming from the logged-in phone must mark the record confirmed and bind it to demo.
        assertEquals("confirmed" to "demo", web.status to web.user?.username)
    }
}

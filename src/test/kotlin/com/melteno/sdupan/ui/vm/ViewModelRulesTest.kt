package com.melteno.sdupan.ui.vm

import android.os.Looper
import androidx.compose.ui.test.junit4.createComposeRule
import com.google.gson.JsonParser
import com.melteno.sdupan.StandInRule
import com.melteno.sdupan.data.model.DevPanel
import com.melteno.sdupan.data.remote.ApiGuard
import com.melteno.sdupan.session.SessionStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The view models' own rules: launchState, the toast collector, and the local checks the jobs rest on. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ViewModelRulesTest {
    @get:Rule val compose = createComposeRule()
    @get:Rule(order = 1) val server = StandInRule()
    /**
     * The register test expects AuthViewModel's messages here too, although the collector reads
     * the toast flow of an AffViewModel.
     */
    private val tips = mutableListOf<String>()
    /**
     * Unconfined starts the collector inside launch at once, so it is subscribed before the test
     * body runs.
     */
    private val scope = CoroutineScope(Dispatchers.Unconfined)

    @Before fun setUp() { scope.launch { AffViewModel().toast.collect { tips += it.msg } } }

    @After fun tearDown() = scope.cancel()

    private fun waitUntil(cond: () -> Boolean) {
        // At most 400 rounds of 25 ms, about 10 seconds; each round first runs whatever is queued
        // on the main looper.
        repeat(400) { shadowOf(Looper.getMainLooper()).idle(); if (cond()) return; Thread.sleep(25) }
        throw AssertionError("condition not reached")
    }

    @Test fun launchStateShowsLoadingThenDataThenKeepsDataOnError() {
        val vm = ProductViewModel()
        vm.load()
        // Loading is already set when load returns, before any answer arrives.
        assertTrue(vm.state.value.loading)
        waitUntil { !vm.state.value.loading }
        val loaded = vm.state.value.data
        assertTrue(loaded != null && vm.state.value.error == null)
        // With the shield on, the panel refuses the reload; the guard is cleared and force = true
        // is passed so a second request is sent.
        server.panel.shieldOn = true
        ApiGuard.reset(); vm.load(force = true)
        waitUntil { !vm.state.value.loading }
        // The data from the first load survives the failed reload, while the error is non-blank.
        assertEquals(loaded, vm.state.value.data)
        assertTrue(vm.state.value.error!!.isNotBlank())
    }

    @Test fun aTipReachesTheUserAsAToast() {
        val vm = AffViewModel()
        // ProvideSharedViewModels is composed so that the tip shows up as a real toast.
        compose.setContent { ProvideSharedViewModels { } }
        compose.waitForIdle()
        vm.withdraw(0.5, "alipay@example.com")
        compose.waitForIdle()
        assertEquals("提现金额不能低于 1 元", ShadowToast.getTextOfLatestToast())
    }

    @Test fun registerChecksInputBeforeAnyRequest() {
        val vm = AuthViewModel()
        // In order: an empty name, passwords that differ, and a 3-character password; each call
        // must produce exactly its own message.
        vm.register("", "u1", "secret1", "secret1", "10001", "", {})
        vm.register("名", "u1", "secret1", "secret2", "10001", "", {})
        vm.register("名", "u1", "abc", "abc", "10001", "", {})
        assertEquals(listOf("请填写完整信息", "两次输入的密码不一致", "密码长度至少 6 位"), tips)
        // No request started, so the register state never entered loading.
        assertFalse(vm.registerState.value.loading)
    }

    @Test fun extractTokenTakesTheQueryTokenOrABareToken() {
        val vm = ScanViewModel()
        // Takes the token query parameter from a panel link, trims a bare token, and returns an
        // empty string both for "abc" and for a link with no token.
        assertEquals("abc123", vm.extractToken("https://panel.example/qr?a=1&token=abc123"))
        assertEquals("Tok_en-42", vm.extractToken("  Tok_en-42 "))
        assertEquals("", vm.extractToken("abc"))
        assertEquals("", vm.extractToken("https://elsewhere.example/page"))
    }

    @Test fun panelFieldsArePlainValues() {
        // JSON escapes inside a raw string: the number 22 must come out as "22" and null as an
        // empty string.
        val fields = JsonParser.parseString("""{"user":"root","password":"a\\b\"c\"","port":22,"token":null}""").asJsonObject
        assertEquals(mapOf("user" to "root", "password" to "a\\b\"c\"", "port" to "22", "token" to ""),
            DevPanel(fields = fields).toPanelLogin().fields)
    }

    @Test fun pollingStopsWhenTheWebSideRejects() {
        val vm = ScanViewModel()
        vm.onDecoded("https://panel.example/qr?token=webtoken1")
        waitUntil { vm.state.value.phase == ScanPhase.Waiting }
        server.panel.qrs.getValue("webtoken1").status = "rejected"
        // Four seconds of looper time let the next poll fire and see the rejection.
        ApiGuard.reset(); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        waitUntil { vm.state.value.phase == ScanPhase.Failed }
        // A confirmation arriving after the rejection is never polled for.
        server.panel.qrs.getValue("webtoken1").apply { status = "confirmed"; user = server.panel.users.first() }
        // Thirty seconds of looper time would cover further polls; the sleep and the final idle
        // let any request still in flight answer, yet the phase must stay Failed.
        ApiGuard.reset(); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        Thread.sleep(300); shadowOf(Looper.getMainLooper()).idle()
        assertEquals(ScanPhase.Failed, vm.state.value.phase)
        // The late confirmation never took effect, so no credential was saved.
        assertFalse(SessionStore.hasCredential())
    }
}

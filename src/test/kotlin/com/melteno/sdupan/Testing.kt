package com.melteno.sdupan

import android.os.Looper
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.datastore.preferences.core.edit
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import com.melteno.sdupan.data.remote.ApiGuard
import com.melteno.sdupan.data.repo.ApiRouter
import com.melteno.sdupan.data.repo.DevRepository
import com.melteno.sdupan.session.SessionStore
import com.melteno.sdupan.stubs.StandIn
import com.melteno.sdupan.ui.theme.SdupanTheme
import com.melteno.sdupan.ui.vm.ProvideSharedViewModels
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The stand-in panel for one test, with a fresh session pointed at it; [loggedIn]: logged in as demo.
 * Beside a compose rule it is declared `@get:Rule(order = 1)`, to run inside that rule as @Before/@After do.
 */
class StandInRule(private val loggedIn: Boolean = false) : ExternalResource() {
    private lateinit var server: StandIn
    val panel get() = server.panel
    val baseUrl get() = server.baseUrl

    override fun before() {
        server = StandIn.start()
        freshSession(server.baseUrl)
        if (loggedIn) logIn()
    }

    /** The store and the logged-in flow outlive a test: leave them as a fresh install has them. */
    override fun after() { server.close(); clearSession() }
}

/** The session as a fresh install has it, pointed at [baseUrl], with no probe result or guard cooldown left. */
fun freshSession(baseUrl: String) {
    SessionStore.init(RuntimeEnvironment.getApplication())
    clearSession()
    SessionStore.baseUrl = baseUrl
    ApiRouter.resetProbe(); ApiGuard.reset()
}

// clearAuth also resets the logged-in flow
private fun clearSession() { runBlocking { SessionStore.store.edit { it.clear() } }; SessionStore.clearAuth() }

/** A password login (the seeded demo user by default), then the guard's cooldown cleared. */
fun logIn(user: String = "demo", password: String = "demo123") { runBlocking { DevRepository.login(user, password) }; ApiGuard.reset() }

/** The seeded demo key pair as this phone's credential, without a request. */
fun logInByKey() { SessionStore.apiKey = "ak_demo"; SessionStore.apiSecret = "sk_demo" }

/** [content] wrapped as MainActivity wraps the app. */
@Composable fun AppFrame(content: @Composable () -> Unit) = SdupanTheme { ProvideSharedViewModels(content = content) }

/**
 * Steps on the screens of a class that mixes this in with its compose [rule]. Texts match whole
 * unless the class sets [partial]; the waits give up after [timeout] ms.
 */
interface UiSteps {
    val rule: ComposeContentTestRule
    val partial: Boolean get() = false
    val timeout: Long get() = 10_000

    fun host(content: @Composable () -> Unit) = rule.setContent { AppFrame(content) }

    /** [graph] in a NavHost that starts at [start], hosted as the app hosts it; returns its controller. */
    fun showNav(start: String, graph: NavGraphBuilder.(NavHostController) -> Unit): NavHostController {
        lateinit var nav: NavHostController
        host { nav = rememberNavController(); NavHost(nav, start) { graph(nav) } }
        return nav
    }

    fun shown(text: String, substring: Boolean = partial) = rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    fun see(text: String, substring: Boolean = partial) = rule.waitUntil(timeout) { shown(text, substring) }
    fun gone(text: String) = rule.waitUntil(timeout) { !shown(text, false) }
    /** waitUntil alone does not run the main looper, where the view models resume. */
    fun until(done: () -> Boolean) = rule.waitUntil(timeout) { shadowOf(Looper.getMainLooper()).idle(); done() }
    /** Idling the rule runs the tip's coroutine and the toast. */
    fun toast(text: String) = rule.waitUntil(timeout) { rule.waitForIdle(); ShadowToast.getTextOfLatestToast() == text }
    fun field(label: String) = rule.onNode(hasSetTextAction() and hasText(label))
}

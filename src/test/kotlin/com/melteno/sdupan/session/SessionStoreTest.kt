/*
 * Checks SessionStore against its DataStore under Robolectric: the defaults, the logged-in flag,
 * the grace period after login before automatic logout, and what clearAuth keeps. setUp calls init
 * with the test application and then clears every stored preference through SessionStore.store, so
 * each test starts from defaults whatever ran before it. Properties are set and read
 * synchronously. The logged-in state is read by blocking on the first value of isLoggedInFlow.
 */
package com.melteno.sdupan.session

import android.app.Application
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SessionStoreTest {
    @Before fun setUp() {
        SessionStore.init(RuntimeEnvironment.getApplication())
        // Wiping all keys means nothing written by an earlier test leaks in, so defaults() sees an
        // empty store.
        runBlocking { SessionStore.store.edit { it.clear() } }
    }

    /**
     * Takes only the current value of the flow, so each call reflects the properties set just
     * before it.
     */
    private fun loggedIn() = runBlocking { SessionStore.isLoggedInFlow().first() }

    @Test fun defaults() {
        assertEquals("https://server.example", SessionStore.baseUrl)
        assertTrue(SessionStore.firstLaunch)
        val id = SessionStore.deviceId
        // The id is "and-" followed by 24 lowercase hex digits. A second read must return the same
        // value, so it is generated once and then kept.
        assertTrue(id.matches(Regex("and-[0-9a-f]{24}")))
        assertEquals(id, SessionStore.deviceId)
    }

    @Test fun loggedInNeedsBothKeyAndSecret() {
        SessionStore.apiKey = "k"
        assertFalse(loggedIn())
        SessionStore.apiSecret = "s"
        assertTrue(loggedIn())
        SessionStore.apiSecret = ""
        assertFalse(loggedIn())
    }

    @Test fun autoLogoutWaitsOutTheLoginGrace() {
        SessionStore.apiKey = "k"
        SessionStore.apiSecret = "s"
        SessionStore.markLoginSuccess()
        // Right after markLoginSuccess, an invalid-credential report is ignored and the credential
        // survives.
        assertFalse(SessionStore.autoLogout("凭证已失效"))
        assertTrue(SessionStore.hasCredential())
        // Backdating the login by 30 seconds moves it past the grace window. A 401 with the
        // signature message still does not log out, but the invalid-credential message does and
        // clears the logged-in flag.
        SessionStore.lastLoginAt = System.currentTimeMillis() - 30_000
        assertFalse(SessionStore.autoLogout("签名错误", 401))
        assertTrue(SessionStore.autoLogout("凭证已失效"))
        assertFalse(loggedIn())
    }

    @Test fun clearAuthKeepsEndpointAndPersonalisation() {
        SessionStore.baseUrl = "https://panel.test"
        SessionStore.accent = "pink"
        SessionStore.apiKey = "k"
        SessionStore.apiSecret = "s"
        val id = SessionStore.deviceId
        val tick = RefreshBus.tick.value
        // clearAuth must drop the credentials and regenerate deviceId, keep baseUrl and accent,
        // and advance RefreshBus.tick by exactly one.
        SessionStore.clearAuth()
        assertFalse(SessionStore.hasCredential())
        assertEquals("https://panel.test", SessionStore.baseUrl)
        assertEquals("pink", SessionStore.accent)
        assertNotEquals(id, SessionStore.deviceId)
        assertEquals(tick + 1, RefreshBus.tick.value)
    }
}

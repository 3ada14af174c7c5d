/*
 * Runs ApiRouter against a local HTTPS MockWebServer that trusts StandIn's certificate. The server
 * records each action name, answers only userinfo and hostlist, and returns 404 for anything else.
 * freshSession points the session at this server and a key pair is stored. tearDown clears the
 * probe result and auth, so the channel choice does not reach other tests.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.core.AppResult
import com.melteno.sdupan.freshSession
import com.melteno.sdupan.data.remote.ApiGuard
import com.melteno.sdupan.session.SessionStore
import com.melteno.sdupan.stubs.StandIn
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.tls.HandshakeCertificates
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetAddress

/** J37: an official channel that is gone (HTTP 404) hands the job to the dev channel, and later calls go straight there. */
@RunWith(RobolectricTestRunner::class)
class ApiRouterRoutingTest {
    private val server = MockWebServer()
    private val actions = mutableListOf<String>()

    @Before fun setUp() {
        server.useHttps(HandshakeCertificates.Builder().heldCertificate(StandIn.cert).build().sslSocketFactory(), false)
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // The action is the last path segment, so it matches whether or not a prefix was
                // put in front of it.
                val action = request.requestUrl!!.pathSegments.last().also { actions += it }
                return when (action) {
                    "userinfo" -> MockResponse().setBody("""{"code":1,"msg":"","data":{"id":7,"username":"dev7"}}""")
                    "hostlist" -> MockResponse().setBody("""{"code":1,"msg":"","data":[{"id":5,"state":1},{"id":6,"state":2}]}""")
                    else -> MockResponse().setResponseCode(404)
                }
            }
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        freshSession("https://127.0.0.1:${server.port}")
        SessionStore.apiKey = "ak"; SessionStore.apiSecret = "sk"
    }

    @After fun tearDown() { ApiRouter.resetProbe(); SessionStore.clearAuth(); server.shutdown() }

    @Test fun lostOfficialChannelFallsBackToDevAndStaysThere() {
        // console gets 404 and the job moves to userinfo and hostlist. From user dev7 and the two
        // hosts with states 1 and 2, the result counts one running and one expiring host.
        val first = runBlocking { ApiRouter.console() } as AppResult.Success
        assertEquals(listOf("console", "userinfo", "hostlist"), actions)
        assertEquals("dev7" to (1 to 1), first.data.user.username to (first.data.runningHosts to first.data.expiringHosts))
        assertEquals(ApiRouter.SOURCE_DEV, ApiRouter.lastSource)
        assertFalse(ApiRouter.officialAlive())
        // Without the reset, an immediate identical console call would be answered by the guard's
        // cooldown.
        actions.clear(); ApiGuard.reset()
        runBlocking { ApiRouter.console() } as AppResult.Success
        // console is not tried again, because the failed probe is remembered until resetProbe.
        assertEquals(listOf("userinfo", "hostlist"), actions)
    }
}

/*
 * Exercises ApiClient's OkHttp client with a final interceptor that records each request and
 * answers with the next queued status code, or 200 when none is queued, so nothing leaves the
 * machine. The tests cover ApiGuard's repeat cooldown and throttling block, the index.php path
 * prefix and its removal after a 403, base URLs carrying their own path, and LhxSigner's signing.
 * setUp gives every test the same base URL and key pair and a cleared guard.
 */
package com.melteno.sdupan.data.remote

import android.app.Application
import com.melteno.sdupan.session.SessionStore
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The app's interceptor chain, ended by a local stand-in that records requests and replies with queued codes. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NetworkRulesTest {
    private val seen = mutableListOf<Request>()
    private val replies = ArrayDeque<Int>()
    private val client by lazy {
        // An interceptor added this way runs after the app's own ones and never calls proceed. As
        // a result, seen holds each request as the app's chain rewrote and signed it.
        ApiClient.okHttpClient().newBuilder().addInterceptor { chain ->
            seen += chain.request()
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                .code(replies.removeFirstOrNull() ?: 200).message("")
                .body("""{"code":1,"msg":"","data":{}}""".toResponseBody()).build()
        }.build()
    }

    private fun get(path: String) = client.newCall(Request.Builder().url("https://panel.test$path").build()).execute()

    @Before fun setUp() {
        SessionStore.init(RuntimeEnvironment.getApplication())
        SessionStore.baseUrl = "https://panel.test"
        SessionStore.apiKey = "k"
        SessionStore.apiSecret = "s"
        ApiGuard.reset()
    }

    /**
     * The second identical call is answered locally with 429 and never reaches the interceptor, so
     * only one request is seen.
     */
    @Test fun repeatWithinCooldownIsAnsweredLocally() {
        get("/app/api/hostlist").close()
        val r = get("/app/api/hostlist")
        assertEquals(429, r.code)
        assertTrue(r.body!!.string().contains("操作太频繁，请稍后再试"))
        assertEquals(1, seen.size)
    }

    /**
     * A 456 reply blocks every path for about 30 s (29_000..30_000 ms left). grantManualRefresh
     * lets the next call through, and the one after it is blocked again, so two requests are seen.
     */
    @Test fun throttledReplyBlocksAndManualRefreshLetsOneProbeThrough() {
        replies += 456
        get("/app/api/hostlist").close()
        assertTrue(ApiGuard.blockedFor() in 29_000..30_000)
        assertEquals(456, get("/app/api/userinfo").code)
        ApiGuard.grantManualRefresh()
        assertEquals(200, get("/app/api/userinfo").code)
        assertEquals(456, get("/app/api/console").code)
        assertEquals(2, seen.size)
    }

    /**
     * With replies 200, 403, 200 queued, hostlist goes out with /index.php. After the reset,
     * userinfo also goes with the prefix, gets 403, and is replayed once without the prefix.
     */
    @Test fun prefixIsAddedThenDroppedAndReplayedOnceAfter403() {
        replies += listOf(200, 403, 200)
        get("/app/api/hostlist").close()
        ApiGuard.reset()
        assertEquals(200, get("/app/api/userinfo").code)
        assertEquals(
            listOf("/index.php/app/api/hostlist", "/index.php/app/api/userinfo", "/app/api/userinfo"),
            seen.map { it.url.encodedPath },
        )
    }

    /**
     * With base "/sub/", the path keeps a single /sub whether or not the prefix is added, and the
     * query and signature header survive the rewrite.
     */
    @Test fun aBaseWithATrailingSlashOrItsOwnPathIsKeptOnce() {
        SessionStore.baseUrl = "https://panel.test/sub/"
        get("/sub/app/api/hostlist?page=2").close()
        assertTrue(seen[0].url.encodedPath in listOf("/sub/index.php/app/api/hostlist", "/sub/app/api/hostlist"))
        assertEquals("page=2", seen[0].url.encodedQuery)
        assertNotNull(seen[0].header("X-Signature"))
    }

    /**
     * The headers stay the same across method case and parameter order but change with a parameter
     * value. login is sent unsigned and hostlist signed.
     */
    @Test fun signaturesAreStableAndPublicActionsGoUnsigned() {
        val a = LhxSigner.headers("key", "GET", "/app/api/x", listOf("b" to "2", "a" to "1"), ByteArray(0), 1L, "n")
        assertEquals(a, LhxSigner.headers("key", "get", "/app/api/x", listOf("a" to "1", "b" to "2"), ByteArray(0), 1L, "n"))
        assertNotEquals(a, LhxSigner.headers("key", "GET", "/app/api/x", listOf("a" to "1", "b" to "3"), ByteArray(0), 1L, "n"))
        get("/app/api/login").close()
        get("/app/api/hostlist").close()
        assertNull(seen[0].header("X-Signature"))
        assertNotNull(seen[1].header("X-Signature"))
    }
}

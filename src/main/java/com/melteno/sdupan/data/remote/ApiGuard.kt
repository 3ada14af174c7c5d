/*
 * Answers requests locally with synthetic 456 or 429 responses when a site-wide block is active or
 * the same request repeats too soon. Otherwise it paces sends at least 150 ms apart and forwards
 * them. For each request, the interceptor checks blockUntil, then a per-fingerprint cooldown, then
 * takes a global pacing slot and proceeds. Server responses of 456, 429 or 403 extend blockUntil.
 * grantManualRefresh opens a 5 s window that skips the cooldown and lets one probe through the
 * block every 10 s. Deadlines use wall-clock time, while pacing uses elapsedRealtime.
 */
package com.melteno.sdupan.data.remote

import android.os.SystemClock
import java.util.concurrent.ConcurrentHashMap
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Buffer

/**
 * **客户端请求守卫**（纯本地拦截）—— 把短时间内的同指纹重复请求与站点防护冷却期内的请求
 * 在**本地短路掉**，合成 456（站点防护）/ 429（操作太频繁）响应，不触网。
 *
 * 合成响应的 `code` 写在 **HTTP 状态码**上，业务 `msg` 填可读文案。
 */
object ApiGuard {

    private val JSON = "application/json; charset=utf-8".toMediaType()

    /* ===== 限流阈值 ===== */
    private const val MIN_GAP_MS = 150L           // 全局最小发送间隔
    private const val BLOCK_MS = 30_000L          // 命中 429/456 后的站点防护冷却区间
    private const val BLOCK_403_MS = 5_000L       // 403 后的暂停区间
    private const val MANUAL_WINDOW_MS = 5_000L   // 用户手动刷新后的宽容时长
    private const val COOLDOWN_READ_MS = 4_000L   // GET 同指纹重复冷却
    private const val COOLDOWN_WRITE_MS = 1_500L  // 非 GET 同指纹重复冷却
    private const val PROBE_GAP_MS = 10_000L      // 冷却区间内手动刷新时，探测请求的最小间隔

    /**
     * Entries are removed only by reset, grantManualRefresh or a transport failure, so one is kept
     * per distinct fingerprint seen.
     */
    private val lastCallAt = ConcurrentHashMap<String, Long>() // 请求指纹 → 上次请求时刻
    @Volatile private var lastRequestAt = 0L                   // 全局上次请求时刻（elapsedRealtime）
    @Volatile private var blockUntil = 0L                      // 站点防护截止（过期即解除）
    @Volatile private var manualUntil = 0L                     // 手动刷新宽容截止
    @Volatile private var lastProbeAt = 0L                     // 区间内上次放行的探测时刻
    private val lock = Any()                                   // 用于串行化全局发送节奏

    /** 站点防护剩余毫秒数。 */
    fun blockedFor(): Long = (blockUntil - System.currentTimeMillis()).coerceAtLeast(0)

    /** 用户主动刷新：开启短宽容窗口 + 清除近期调用历史。 */
    fun grantManualRefresh() {
        manualUntil = System.currentTimeMillis() + MANUAL_WINDOW_MS
        lastCallAt.clear()
    }

    /** 重置守卫状态。 */
    fun reset() {
        // lastRequestAt is left alone, so send pacing continues across a reset.
        lastCallAt.clear()
        blockUntil = 0L
        manualUntil = 0L
        lastProbeAt = 0L
    }

    /** 请求指纹 = 方法 + 路径（含 query）+ 请求体哈希，区分不同资源 / 同资源不同参数。 */
    private fun fingerprint(request: Request): String {
        // 含请求体哈希（前 16 个十六进制符号），让同接口不同请求体的 POST 落不同键
        val bodyHash = request.body?.let {
            runCatching {
                val buf = Buffer()
                it.writeTo(buf)
                LhxSigner.sha256Hex(buf.readByteArray()).take(16)
            }.getOrDefault("")
        } ?: ""
        // The guard is outermost, so this is the path before index.php rewriting, for example
        // "POST /app/api/x?a=1#" followed by the 16-character body hash.
        return "${request.method} ${request.url.encodedPath}?${request.url.encodedQuery.orEmpty()}#$bodyHash"
    }

    /** 全局发送节奏：请求发出前至少间隔 MIN_GAP_MS（排队串行化）。 */
    private fun acquireSlot() {
        synchronized(lock) {
            // Example: if the last send was 100 ms ago, this sleeps 50 ms. The sleep holds the
            // lock, so concurrent senders queue, and an interrupt ends the wait early but still
            // records the slot.
            val wait = MIN_GAP_MS - (SystemClock.elapsedRealtime() - lastRequestAt)
            if (wait > 0) try { Thread.sleep(wait) } catch (_: InterruptedException) { }
            lastRequestAt = SystemClock.elapsedRealtime()
        }
    }

    /** 合成本地拦截响应：`code`=HTTP 状态码（456/429），`msg`=可读文案。 */
    private fun rejected(request: Request, code: Int, msg: String): Response =
        Response.Builder()
            .request(request)
            .protocol(Protocol.HTTP_1_1)
            .code(code)
            .message(msg.take(60))
            .body("""{"code":-1,"msg":"$msg"}""".toResponseBody(JSON))
            .build()

    /** OkHttp 拦截器：放行 / 合成 429,456。 */
    class Interceptor : okhttp3.Interceptor {
        override fun intercept(chain: okhttp3.Interceptor.Chain): Response {
            val request = chain.request()
            val now = System.currentTimeMillis()
            // Computed once, so a window that expires mid-request still counts as manual for this
            // request.
            val manual = now < manualUntil

            // 站点防护冷却中：仅在手动刷新窗口内且距上次探测超过 PROBE_GAP_MS 时放行一个探测，其余合成 456
            if (now < blockUntil) {
                // Example: with 20 s of block left, a manual refresh and the last probe 12 s ago,
                // the probe passes and resets lastProbeAt; another request within 10 s gets 456.
                val probe = manual && now - lastProbeAt > PROBE_GAP_MS
                if (probe) {
                    lastProbeAt = now
                } else {
                    // Remaining time is rounded down with a floor of 1, for example 2500 ms shows
                    // as 2 s.
                    val sec = ((blockUntil - now) / 1000L).coerceAtLeast(1L)
                    return rejected(request, 456, "已触发站点防护，请 $sec 秒后下拉刷新重试")
                }
            }

            // 同指纹防连点（手动宽容窗下旁路）
            if (!manual) {
                val key = fingerprint(request)
                val last = lastCallAt[key]
                // GET 用 4s 冷却，其余方法用 1.5s 冷却
                val cooldown = if (request.method == "GET") COOLDOWN_READ_MS else COOLDOWN_WRITE_MS
                // Example: a GET at 0 ms and again at 3000 ms gets 429, and one at 4000 ms passes.
                // A rejected attempt does not refresh the timestamp, so the cooldown counts from
                // the last accepted request.
                if (last != null && now - last < cooldown) {
                    return rejected(request, 429, "操作太频繁，请稍后再试")
                }
                // Recorded before proceeding, so a concurrent duplicate is rejected while the
                // first one is still in flight.
                lastCallAt[key] = now
            } else {
                // Recording here means that once the window ends, the cooldown counts from this
                // call.
                lastCallAt[fingerprint(request)] = now // 记录指纹但不拦截
            }

            // Pacing comes after the local checks, so rejected requests never take a send slot.
            acquireSlot()

            val response = try {
                chain.proceed(request)
            } catch (e: Throwable) {
                // 传输层失败不留同指纹记录，避免误伤合法重试
                lastCallAt.remove(fingerprint(request))
                throw e
            }

            // 按状态码续期冷却（456/429=30s，403=5s），其余状态码不产生冷却
            when (response.code) {
                // maxOf never shortens an existing deadline, for example a 403 during a 30 s block
                // leaves it as is. The guard's own synthetic 429s return early and never reach
                // this point.
                456, 429 -> { blockUntil = maxOf(blockUntil, System.currentTimeMillis() + BLOCK_MS) }
                403 -> { blockUntil = maxOf(blockUntil, System.currentTimeMillis() + BLOCK_403_MS) }
            }
            return response
        }
    }
}

/*
 * Builds and caches a Retrofit instance whose OkHttp client passes every request through
 * ApiGuard's local throttle, then fixed headers, then a path-rewriting and signing interceptor.
 * service() reads SessionStore.baseUrl on each call and rebuilds only when the normalized address
 * changes, while invalidate() drops the cache and DevClient's with it. The signing interceptor
 * reads two process-wide volatile flags, needIndexPhp and keyDerivedMode. It flips them when the
 * server answers 403 or rejects a signature, and replays the untouched original request once per
 * flip, so every later request keeps the flipped setting.
 */
package com.melteno.sdupan.data.remote

import com.melteno.sdupan.BuildConfig
import com.melteno.sdupan.session.SessionStore
import java.net.URLDecoder
import java.util.concurrent.TimeUnit
import okhttp3.Dispatcher
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import okio.Buffer
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * 全局 [ApiService] 构造器（动态基址 + Retrofit 单例）。
 *
 * 管线（外 → 内）：
 *   1. [ApiGuard.Interceptor] — 频率 / 冷却守卫（本地合成 456/429 直接返回，不触网）；
 *   2. [CommonHeaderInterceptor] — 通用 Accept / AJAX / UA 头；
 *   3. [LhxAuthInterceptor] — 补 / 剥 `index.php` 前缀 + 注入 `LhxSigner` 签名头。
 *
 * 自适应重放：
 *   - 返回 403 时翻转 `needIndexPhp`，重建 URL 并重签名后重放 1 次；
 *   - 已签名请求返回 200 但响应体被判定为签名被拒时，翻转密钥方案重签重放 1 次。
 */
object ApiClient {

    private var retrofit: Retrofit? = null
    private var cachedBaseUrl: String = ""

    // 当前动态路由状态：true=带index.php, false=纯净无前缀
    @Volatile
    private var needIndexPhp: Boolean = true
    // 当前密钥方案：传给 LhxSigner.signingKey 的派生开关，默认 true
    @Volatile
    private var keyDerivedMode: Boolean = true

    /**
     * 规范化为 HTTPS。
     * 已是 https:// 原样返回；http:// → https://；裸域名补 https://。
     */
    fun normalizeHttps(url: String): String {
        var u = url.trim().trimEnd(*charArrayOf())
        // A blank value comes back unchanged so that service() can substitute its default base.
        if (u.isBlank()) return u
        u = when {
            u.startsWith("https://", ignoreCase = true) -> u
            u.startsWith("http://", ignoreCase = true) -> "https://" + u.substring(7)
            else -> "https://$u"
        }
        return u
    }

    /**
     * Each call creates a new client with its own dispatcher and connection pool; build() calls it
     * once per Retrofit rebuild. Application interceptors run in the order added, so the logger
     * sees the already rewritten and signed request.
     */
    fun okHttpClient(): OkHttpClient {
        val logging = HttpLoggingInterceptor().apply {
            // 调试构建只输出请求行/响应码（BASIC），不打印 Header 与 Body
            level = if (BuildConfig.DEBUG) HttpLoggingInterceptor.Level.BASIC else HttpLoggingInterceptor.Level.NONE
        }
        return OkHttpClient.Builder()
            // 顺序至关重要：Guard 最外层 → 命中冷却时短路，永不触达签名/网络
            .addInterceptor(ApiGuard.Interceptor())
            .addInterceptor(CommonHeaderInterceptor())
            .addInterceptor(LhxAuthInterceptor())
            .addInterceptor(logging)
            // 连接超时 20s / 读 30s / 写 30s
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            // 低并发：最多3并发 + 每主机2并发
            .dispatcher(Dispatcher().also { it.maxRequests = 3; it.maxRequestsPerHost = 2 })
            .build()
    }

    private fun build(baseUrl: String): Retrofit {
        val base = normalizeHttps(baseUrl).let { if (it.endsWith("/")) it else "$it/" }
        return Retrofit.Builder()
            .baseUrl(base)
            .client(okHttpClient())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    /** 取当前（或新建）的 ApiService 代理。 */
    @Synchronized
    fun service(): ApiService {
        val rawBase = normalizeHttps(SessionStore.baseUrl)
        // A blank session base falls back to a fixed default address.
        val currentBase = rawBase.ifBlank { "https://api.cloud-drive.example" }
        if (retrofit == null || cachedBaseUrl != currentBase) {
            retrofit = build(currentBase)
            cachedBaseUrl = currentBase
        }
        // A new service proxy is created on every call, but it is bound to the cached Retrofit and
        // client.
        return retrofit!!.create(ApiService::class.java)
    }

    /** 重置 Retrofit 单例，连 DevClient 一并失效。 */
    @Synchronized
    fun invalidate() {
        // Clearing cachedBaseUrl forces the next service() call to rebuild even when the base
        // address is unchanged.
        retrofit = null
        cachedBaseUrl = ""
        DevClient.invalidate()
    }

    /* ============================================================
     * 通用请求头：Accept、AJAX 标记与应用 UA。
     * ============================================================ */
    private class CommonHeaderInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            // header() replaces any caller-supplied value for these names, so these three values
            // are the ones sent.
            val req = chain.request().newBuilder()
                .header("Accept", "application/json")
                .header("X-Requested-With", "XMLHttpRequest")
                .header("User-Agent", "SDUPAN-App/1.4.2 (Android)")
                .build()
            return chain.proceed(req)
        }
    }

    /* ============================================================
     * 鉴权拦截器：动态路由归一 + 签名注入。
     *   公开路径（LhxSigner.isPublic）不签名；其余路径在有 apiKey / apiSecret 时签名。
     * ============================================================ */
    private class LhxAuthInterceptor : Interceptor {

        /**
         * Shared empty array that readBody returns when there is no body or it cannot be written
         * out.
         */
        private val EMPTY_BODY = ByteArray(0)

        override fun intercept(chain: Interceptor.Chain): Response {
            // Every attempt is prepared from this untouched request, so a replay never stacks a
            // second index.php prefix or keeps an earlier attempt's signature headers.
            val original = chain.request()

            // 按当前路由状态注入并发出
            var response = chain.proceed(prepare(chain, original))

            // 403 → 翻转 index.php 路由状态后重建请求重放 1 次
            if (response.code == 403) {
                // Releases the first response's body and connection before the replay.
                response.close()
                // The flip is global, and ApiGuard, being outer, sees only the final response. For
                // example, a 403 on "/index.php/app/api/list" retries as "/app/api/list"; if that
                // also returns 403, it is returned as is, the flag stays flipped, and ApiGuard
                // starts its 5 s pause.
                needIndexPhp = !needIndexPhp
                response = chain.proceed(prepare(chain, original))
            }

            // 200 但响应体判定签名被拒 → 翻转密钥方案重签重放 1 次
            if (response.code == 200 && response.request.header("") != null && signatureRejected(response)) {
                response.close()
                // The other key mode stays in effect for later requests, and the re-signed replay
                // is returned whatever its outcome.
                keyDerivedMode = !keyDerivedMode
                response = chain.proceed(prepare(chain, original))
            }
            // At most three sends happen per call: the first one, one routing replay and one key
            // replay.
            return response
        }

        /** 按当前 needIndexPhp 重建 URL；按 keyDerivedMode 重签名；返回可发出的新 Request。 */
        private fun prepare(chain: Interceptor.Chain, original: Request): Request {
            // newBuilder keeps the original method, body and headers; only the URL and signature
            // headers change.
            val builder = original.newBuilder()

            // 提取原始 path（去掉基址自带的路径前缀），按当前路由状态补上或剥离 index.php 前缀后重组
            val basePath = normalizeHttps(SessionStore.baseUrl).toHttpUrlOrNull()?.encodedPath?.trimEnd('/') ?: ""
            var path = original.url.encodedPath.removePrefix(basePath)
            if (needIndexPhp && !path.startsWith("/index.php")) {
                path = "/index.php$path"
            } else if (!needIndexPhp && path.startsWith("/index.php/")) {
                path = path.removePrefix("/index.php")
            }
            // 协议、主机与查询串沿用原请求（它已按所用基址构造），只换路径
            val httpUrl = original.url.newBuilder().encodedPath(basePath + path).build()
            builder.url(httpUrl)

            val apiKey = SessionStore.apiKey
            val apiSecret = SessionStore.apiSecret

            // Both credentials must be non-blank. isPublic and the signer receive the rewritten
            // path without basePath, so it includes index.php when that mode is on.
            if (apiKey.isNotBlank() && apiSecret.isNotBlank() && !LhxSigner.isPublic(path)) {
                // Example: "/index.php/app/api/list/" yields "list".
                val segment = path.trimEnd('/').substringAfterLast('/')
                // Any incoming "action" parameter is left out of the signed set; it stays in the
                // sent request. Only /app/api/ paths sign an action, taken from the last path
                // segment.
                val baseParams = collectParams(httpUrl, original.body)
                    .filter { it.first != "action" }
                // /app/api/ 路径以末段路径作为 action 参与签名
                val signParams = if (path.contains("/app/api/") && segment.isNotBlank()) {
                    baseParams + ("action" to segment)
                } else {
                    baseParams
                }

                val skForSign = LhxSigner.signingKey(apiKey, apiSecret, keyDerivedMode)
                // Each returned header is set with header(), overwriting a same-named header from
                // the original request.
                LhxSigner.headers(
                    skForSign,
                    original.method,
                    path,
                    signParams,
                    readBody(original)
                ).forEach { (k, v) -> builder.header(k, v) }
            }

            return builder.build()
        }

        /** 取响应体前缀（不消费原 stream），判定签名是否被拒。 */
        private fun signatureRejected(response: Response): Boolean {
            // peekBody copies at most 2048 bytes and leaves the body readable for the caller; any
            // read error counts as not rejected, so no replay happens.
            return try {
                val peek = response.peekBody(2048).string()
                peek.contains("")
            } catch (e: Throwable) {
                false
            }
        }

        /**
         * Query values go in first, then form fields, keyed by name, so the last value wins. For
         * example, "?a=1&a=2" with body "a=3" signs a=3, while keeping the position where "a"
         * first appeared. Query names without a value are skipped.
         */
        private fun collectParams(url: HttpUrl, body: RequestBody?): List<Pair<String, String>> {
            val queryMap = LinkedHashMap<String, String>()
            for (name in url.queryParameterNames) {
                for (value in url.queryParameterValues(name)) {
                    if (value != null) queryMap[name] = value
                }
            }

            // 表单体参数一并参与签名
            val contentType = body?.contentType()
            // Only form-urlencoded bodies contribute; JSON or multipart bodies add nothing to the
            // signed parameters.
            if (contentType != null && contentType.subtype.lowercase().contains("urlencoded")) {
                try {
                    val buffer = Buffer()
                    body!!.writeTo(buffer)
                    val encoded = buffer.readUtf8()

                    encoded.split(*charArrayOf()).forEach { pair ->
                        if (pair.isNotBlank()) {
                            val idx = pair.indexOf('=')
                            // Pairs with no "=" or an empty name are skipped.
                            if (idx > 0) {
                                // URLDecoder turns "+" into a space and percent escapes into UTF-8
                                // text. A failure keeps whatever was collected before it.
                                val key = URLDecoder.decode(pair.substring(0, idx), "UTF-8")
                                val value = URLDecoder.decode(pair.substring(idx + 1), "UTF-8")
                                queryMap[key] = value
                            }
                        }
                    }
                } catch (e: Throwable) {
                }
            }

            return queryMap.map { it.key to it.value }
        }

        /**
         * The raw body bytes are passed to the signer; a request without a body signs an empty
         * array.
         */
        private fun readBody(request: Request): ByteArray {
            val body = request.body ?: return EMPTY_BODY
            return runCatching {
                val buffer = Buffer()
                body.writeTo(buffer)
                buffer.readByteArray()
            }.getOrElse { EMPTY_BODY }
        }
    }
}

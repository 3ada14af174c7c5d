/*
 * Persists login credentials, device identity, user profile, last-used login fields and UI
 * preferences in one Preferences DataStore, and exposes each as a blocking property that either
 * reads the first snapshot of store.data or writes through edit inside runBlocking. init must run
 * before any access, because every read and write reaches the DataStore through the stored
 * application context. Login state is derived rather than stored: credentialComplete checks that
 * apiKey and apiSecret are both non-empty. The loggedInMirror StateFlow is refreshed after writes
 * to those two keys, after markLoginSuccess and after clearAuth. autoLogout sorts server errors
 * into fatal and non-fatal, respects a grace window measured from lastLoginAt, and on a fatal
 * error delegates to clearAuth.
 */
package com.melteno.sdupan.session

import android.content.Context
import android.os.Build
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.melteno.sdupan.data.remote.ApiClient
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking

/**
 * The delegate gives the whole process a single DataStore backed by the file named "session", so
 * every Context resolved through ctx shares it.
 */
private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "session")

/**
 * 会话与个性化偏好存储。
 * 基于 Jetpack DataStore(Preferences)，同步读写经 runBlocking，另提供只读 Flow。
 * 使用前须在 Application 调一次 SessionStore.init(context)。
 */
object SessionStore {

    // 认证（登录态以 apiKey + apiSecret 是否齐全为准）
    internal val KEY_TOKEN = stringPreferencesKey("token")       // 旧静态令牌（已停用，改用 apiKey + apiSecret 签名）
    // Keys are internal, so other code in the module can read them through store or raw() as well
    // as through the properties below.
    internal val KEY_API_KEY = stringPreferencesKey("api_key")
    internal val KEY_API_SECRET = stringPreferencesKey("api_secret")
    internal val KEY_DEVICE_ID = stringPreferencesKey("device_id")
    internal val KEY_DEVICE_NAME = stringPreferencesKey("device_name")
    internal val KEY_USER_ID = intPreferencesKey("user_id")
    internal val KEY_USERNAME = stringPreferencesKey("username")
    internal val KEY_NICKNAME = stringPreferencesKey("nickname")
    internal val KEY_AVATAR = stringPreferencesKey("avatar")
    internal val KEY_BASE_URL = stringPreferencesKey("base_url")
    // 上次登录账号，用于下次预填
    internal val KEY_LAST_ACCOUNT = stringPreferencesKey("last_account")
    // 上次登录的QQ号，用于下次预填
    internal val KEY_LAST_QQ = stringPreferencesKey("last_qq")
    // 上次登录成功时刻（epoch ms），自动登出宽限期用
    internal val KEY_LAST_LOGIN_AT = longPreferencesKey("last_login_at")
    // 自动登出宽限期：登录后这段时间内不判定自动登出
    private const val GRACE_AFTER_LOGIN_MS = 20_000L

    // 个性化
    internal val KEY_ACCENT = stringPreferencesKey("accent")
    internal val KEY_RADIUS = stringPreferencesKey("radius")
    internal val KEY_GLASS = intPreferencesKey("glass")
    internal val KEY_NAV_STYLE = stringPreferencesKey("nav_style")
    internal val KEY_THEME_MODE = stringPreferencesKey("theme_mode") // system/light/dark
    internal val KEY_DYNAMIC_COLOR = booleanPreferencesKey("dynamic_color")
    internal val KEY_FIRST_LAUNCH = booleanPreferencesKey("first_launch") // 新手引导看过→不再弹

    // @Volatile makes the context set by init on one thread visible to reads on other threads;
    // nothing else synchronises it.
    @Volatile
    private var appContext: Context? = null
    // Keeping applicationContext instead of the passed context avoids retaining an Activity; a
    // second call simply replaces the stored value.
    fun init(context: Context) { appContext = context.applicationContext }
    // Every property goes through this getter, so any access before init throws
    // IllegalStateException with the message below.
    private val ctx: Context get() = appContext ?: error(
        "SessionStore 尚未初始化。请确认 AndroidManifest 中 application 的 android:name 指向 " +
            ".SdupanApplication，且其 onCreate() 里调用了 SessionStore.init(this)。"
    )

    /** 底层 DataStore。写用扩展 edit{}(suspend)；读用 data.map / data.first()。 */
    internal val store: DataStore<Preferences> get() = ctx.dataStore

    // —— 以下为同步门面，内部 runBlocking 读/写 DataStore（低频偏好，可接受）——

    /**
     * 旧静态令牌（**已停用**，不再作为请求凭证）。
     * 注意：写入不触发 publishLoggedIn / bump（静态令牌不参与登录态判定）。
     */
    @Deprecated("静态令牌已停用，请改用 apiKey + apiSecret 签名")
    var token: String
        get() = runBlocking { store.data.map { it[KEY_TOKEN] ?: "" }.first() }
        set(value) { runBlocking { store.edit { it[KEY_TOKEN] = value } } }

    /**
     * 登录态变化的内部广播源（驱动 [isLoggedInFlow]）。
     * 惰性创建：首次使用时才读凭证完整性作为初值。
     */
    private val loggedInMirror: MutableStateFlow<Boolean> by lazy {
        // The initial value is read synchronously from disk on the first touch from isLoggedInFlow
        // or publishLoggedIn, so that first access blocks.
        MutableStateFlow(credentialComplete())
    }

    /** 当前 token 的只读 Flow（惰性创建）。 */
    @Deprecated("静态令牌已停用，请改用 apiKey + apiSecret 签名")
    val tokenFlow: Flow<String> by lazy { store.data.map { it[KEY_TOKEN] ?: "" } }

    /**
     * 登录态的只读 Flow。
     * 监听的是凭证完整性这一派生布尔，只在「有无」翻转时才发射。
     */
    fun isLoggedInFlow(): Flow<Boolean> = loggedInMirror

    /**
     * 把当前凭证完整性推到镜像流。**每次凭证相关字段写入后调用**，才能驱动 [isLoggedInFlow]。
     * StateFlow 自带相等去重：多次写入结果不变时不重复发射。
     */
    private fun publishLoggedIn() { loggedInMirror.value = credentialComplete() }

    /** 凭证完整性（apiKey+apiSecret 非空）；存在性判定的唯一来源。 */
    private fun credentialComplete(): Boolean = runBlocking {
        // A missing key and an empty string both count as absent; a whitespace-only value counts
        // as present, because isNullOrEmpty does not trim.
        store.data.map { !it[KEY_API_KEY].isNullOrEmpty() && !it[KEY_API_SECRET].isNullOrEmpty() }.first()
    }

    /** 同 [hasCredential]。 */
    fun isLoggedIn(): Boolean = hasCredential()
    /** 本地凭证齐全（apiKey+apiSecret 都存在）≈ 已登录；不校验签名是否有效。 */
    fun hasCredential(): Boolean = credentialComplete()

    /** 上次登录成功时刻（epoch ms）。0=从未。 */
    var lastLoginAt: Long
        get() = runBlocking { store.data.map { it[KEY_LAST_LOGIN_AT] ?: 0L }.first() }
        set(value) { runBlocking { store.edit { it[KEY_LAST_LOGIN_AT] = value } } }

    /**
     * 登录成功后调用：写入登录时刻，刷新登录态，并 bump 触发各处重拉数据。
     */
    fun markLoginSuccess() {
        // The timestamp is written before the state flips, so any autoLogout reached after the
        // flip already reads the new lastLoginAt and falls inside the grace window.
        lastLoginAt = System.currentTimeMillis()
        // 翻转本地登录态 → 驱动界面从登录页跳转
        publishLoggedIn()
        // 凭证刚落定 → 触发各 tab 重拉基础数据
        RefreshBus.bump()
    }

    /**
     * 鉴权失败自动登出判定。
     *
     * 报错信息表明凭证不可用（凭证不存在/已失效/无效、已停用、设备被拉黑、被踢下线、签名密钥不存在），
     * 或返回码为 -401/401 且不是签名/nonce 类错误时，清凭证并返回 true。
     *
     * 宽限期：登录后 [GRACE_AFTER_LOGIN_MS] 毫秒内不判定。
     */
    fun autoLogout(reason: String?, code: Int? = null): Boolean {
        // A null reason becomes empty, so every text match fails and only the code can mark the
        // error as fatal.
        val m = reason ?: ""
        // signatureIssue vetoes only the 401 branch; text matches still apply. For example, reason
        // "签名密钥不存在" with code 401 skips the 401 clause but matches the last clause, so dead is
        // true.
        val signatureIssue = m.contains("签名") || m.contains("nonce")
        val dead = m.contains("凭证不存在") || m.contains("凭证已失效") || m.contains("凭证无效") ||
            m.contains("已停用") || m.contains("设备已被拉黑") || m.contains("已被踢下线") ||
            ((code == -401 || code == 401) && !signatureIssue) ||
            (m.contains("签名密钥") && m.contains("不存在"))
        if (!dead) return false
        // Example: with lastLoginAt 1,000,000 and now 1,015,000 the gap is 15,000, which is below
        // 20,000, so the credentials are kept; at 1,020,000 the gap equals the limit and logout
        // proceeds. With lastLoginAt 0 the gap is the full epoch time, so the window never
        // applies.
        if (System.currentTimeMillis() - lastLoginAt < GRACE_AFTER_LOGIN_MS) return false
        // clearAuth publishes the new state and bumps RefreshBus itself, so callers only need to
        // act on the returned true.
        clearAuth()
        return true
    }

    // —— 设备身份密钥（apiKey+apiSecret）。——

    /** 签名用 key。**写后 publishLoggedIn**。 */
    var apiKey: String
        get() = runBlocking { store.data.map { it[KEY_API_KEY] ?: "" }.first() }
        set(value) { runBlocking { store.edit { it[KEY_API_KEY] = value } }
            // Publishing after each single write means that setting apiKey and then apiSecret
            // emits true only after the second write, and writing "" to either key emits false.
            publishLoggedIn() }

    /** 签名用 secret。**写后 publishLoggedIn**。 */
    var apiSecret: String
        get() = runBlocking { store.data.map { it[KEY_API_SECRET] ?: "" }.first() }
        set(value) { runBlocking { store.edit { it[KEY_API_SECRET] = value } }
            // Both setters publish, so the final state is the same whichever of the pair is
            // written first.
            publishLoggedIn() }

    /**
     * 本机设备标识。
     * 首次读无存值则生成 "and-" + 24 位随机十六进制串（取自 UUID）并持久化。
     */
    var deviceId: String
        get() {
            // A blank stored value, not only a missing one, is treated as unset and replaced.
            val raw = runBlocking { store.data.map { it[KEY_DEVICE_ID] ?: "" }.first() }
            if (raw.isNotBlank()) return raw
            // Removing the dashes leaves 32 hex digits; take(24) keeps the first 24, so the id is
            // 28 characters long including the "and-" prefix.
            val gen = "and-" + UUID.randomUUID().toString().replace("-", "").take(24)
            // Persisting the generated id keeps later reads stable. clearAuth removes this key, so
            // the first read after logout generates a new id.
            runBlocking { store.edit { it[KEY_DEVICE_ID] = gen } }
            return gen
        }
        set(value) { runBlocking { store.edit { it[KEY_DEVICE_ID] = value } } }

    /**
     * 设备显示名。
     * 首次读若无则用 厂商 机型 · Android 版本 兜底并持久化。
     */
    var deviceName: String
        get() {
            val raw = runBlocking { store.data.map { it[KEY_DEVICE_NAME] ?: "" }.first() }
            if (raw.isNotBlank()) return raw
            // The Build fields are read when the name is generated, and clearAuth removes the
            // stored name, so a name regenerated after logout reflects the current OS release.
            val gen = "${Build.MANUFACTURER} ${Build.MODEL} · Android ${Build.VERSION.RELEASE}"
            runBlocking { store.edit { it[KEY_DEVICE_NAME] = gen } }
            return gen
        }
        set(value) { runBlocking { store.edit { it[KEY_DEVICE_NAME] = value } } }

    // —— 当前登录用户信息。——

    var userId: Int
        get() = runBlocking { store.data.map { it[KEY_USER_ID] ?: 0 }.first() }
        set(value) { runBlocking { store.edit { it[KEY_USER_ID] = value } } }

    // The profile fields default to "" (userId above defaults to 0). Their setters do not publish,
    // so they never affect isLoggedInFlow.
    var username: String
        get() = runBlocking { store.data.map { it[KEY_USERNAME] ?: "" }.first() }
        set(value) { runBlocking { store.edit { it[KEY_USERNAME] = value } } }

    var nickname: String
        get() = runBlocking { store.data.map { it[KEY_NICKNAME] ?: "" }.first() }
        set(value) { runBlocking { store.edit { it[KEY_NICKNAME] = value } } }

    var avatar: String
        get() = runBlocking { store.data.map { it[KEY_AVATAR] ?: "" }.first() }
        set(value) { runBlocking { store.edit { it[KEY_AVATAR] = value } } }

    // —— base url。getter 经 ApiClient.normalizeHttps 规范化，未设置时用默认地址。——

    var baseUrl: String
        get() {
            // ifBlank applies the default to missing and whitespace-only values before
            // normalising. baseUrlFlow below applies neither, and emits the raw stored string or
            // "".
            val v = runBlocking { store.data.map { it[KEY_BASE_URL] ?: "" }.first() }
                .ifBlank { "https://server.example" }
            // The setter stores its argument unchanged, so normalizeHttps runs on every read
            // rather than once on write.
            return ApiClient.normalizeHttps(v)
        }
        set(value) { runBlocking { store.edit { it[KEY_BASE_URL] = value } } }

    /** baseUrl 的只读 Flow。 */
    val baseUrlFlow: Flow<String> by lazy { store.data.map { it[KEY_BASE_URL] ?: "" } }

    // —— 上次登录账号（仅用于下次预填）。——
    var lastAccount: String
        get() = runBlocking { store.data.map { it[KEY_LAST_ACCOUNT] ?: "" }.first() }
        set(value) { runBlocking { store.edit { it[KEY_LAST_ACCOUNT] = value } } }

    // —— 上次登录的QQ号（仅用于下次预填）。——
    var lastQq: String
        get() = runBlocking { store.data.map { it[KEY_LAST_QQ] ?: "" }.first() }
        set(value) { runBlocking { store.edit { it[KEY_LAST_QQ] = value } } }

    // —— 个性化。——

    var accent: String
        get() = runBlocking { store.data.map { it[KEY_ACCENT] ?: "cyan" }.first() }
        set(value) { runBlocking { store.edit { it[KEY_ACCENT] = value } } }

    // Each default here, such as "pillLg", is repeated literally in the matching Flow below, so
    // changing a default means changing both places.
    var radius: String
        get() = runBlocking { store.data.map { it[KEY_RADIUS] ?: "pillLg" }.first() }
        set(value) { runBlocking { store.edit { it[KEY_RADIUS] = value } } }

    // Unset reads return 62 both here and in glassFlow.
    var glass: Int
        get() = runBlocking { store.data.map { it[KEY_GLASS] ?: 62 }.first() }
        set(value) { runBlocking { store.edit { it[KEY_GLASS] = value } } }

    var navStyle: String
        get() = runBlocking { store.data.map { it[KEY_NAV_STYLE] ?: "glass" }.first() }
        set(value) { runBlocking { store.edit { it[KEY_NAV_STYLE] = value } } }

    /** 主题模式：system 跟随系统 / light 强制浅色 / dark 强制深色。 */
    var themeMode: String
        get() = runBlocking { store.data.map { it[KEY_THEME_MODE] ?: "system" }.first() }
        set(value) { runBlocking { store.edit { it[KEY_THEME_MODE] = value } } }

    /** 是否用系统动态取色。 */
    var dynamicColor: Boolean
        get() = runBlocking { store.data.map { it[KEY_DYNAMIC_COLOR] ?: true }.first() }
        set(value) { runBlocking { store.edit { it[KEY_DYNAMIC_COLOR] = value } } }

    // —— 个性化的只读 Flow（Ui 订阅以响应式切换）。惰性创建。——

    /** 主色调 key 的只读 Flow。 */
    val accentFlow: Flow<String> by lazy { store.data.map { it[KEY_ACCENT] ?: "cyan" } }
    /** 圆角风格 key 的只读 Flow。 */
    val radiusFlow: Flow<String> by lazy { store.data.map { it[KEY_RADIUS] ?: "pillLg" } }
    /** 毛玻璃强度的只读 Flow。 */
    val glassFlow: Flow<Int> by lazy { store.data.map { it[KEY_GLASS] ?: 62 } }
    /** 底导航样式 key 的只读 Flow。 */
    val navStyleFlow: Flow<String> by lazy { store.data.map { it[KEY_NAV_STYLE] ?: "glass" } }
    /** 主题模式 key（system/light/dark）的只读 Flow。 */
    val themeModeFlow: Flow<String> by lazy { store.data.map { it[KEY_THEME_MODE] ?: "system" } }
    /** 是否启用系统动态取色的只读 Flow。 */
    val dynamicColorFlow: Flow<Boolean> by lazy { store.data.map { it[KEY_DYNAMIC_COLOR] ?: true } }

    // —— 首次安装引导。——

    /** true=首次（未看过引导，应弹引导）；写 false 即"不再弹"。 */
    var firstLaunch: Boolean
        get() = runBlocking { store.data.map { it[KEY_FIRST_LAUNCH] ?: true }.first() }
        set(value) { runBlocking { store.edit { it[KEY_FIRST_LAUNCH] = value } } }

    // —— 清理（登出）。——

    fun clearAuth() {
        // A single edit applies all the removals in one transaction, so observers of store.data
        // never see the credentials half removed.
        runBlocking {
            store.edit {
                it.remove(KEY_TOKEN)
                it.remove(KEY_API_KEY)
                it.remove(KEY_API_SECRET)
                // Device id and name are removed with the credentials, so the next read of either
                // property generates and stores a fresh value.
                it.remove(KEY_DEVICE_ID)
                it.remove(KEY_DEVICE_NAME)
                it.remove(KEY_USER_ID)
                it.remove(KEY_USERNAME)
                it.remove(KEY_NICKNAME)
                it.remove(KEY_AVATAR)
                // Removing this key resets lastLoginAt to 0, which disables the grace window until
                // the next markLoginSuccess. lastAccount, lastQq, baseUrl and the preferences are
                // not removed, so they survive logout.
                it.remove(KEY_LAST_LOGIN_AT)
            }
        }
        // 凭证全清 → 驱动界面跳登录页
        publishLoggedIn()
        // 通知各处重拉数据
        RefreshBus.bump()
    }

    /** 底层偏好数据流。 */
    fun raw(): Flow<Preferences> = store.data
}

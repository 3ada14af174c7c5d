/*
 * Gives the app one way to fetch console, menu counts, user, hosts, orders, products,
 * announcements and home data from two backends, returning AppResult in every case. Most public
 * methods try the official ApiService through officialCall first, then fall back to the
 * DevApiService through devCall, and convert dev models into app models with the private extension
 * converters below. The shared state is officialAliveFlag and lastSource. officialCall clears
 * officialAliveFlag on HTTP 403/404/502, so later calls skip the official path until resetProbe
 * runs or a later officialCall gets any response back. lastSource records which side served the
 * latest success.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.core.AppResult
import com.melteno.sdupan.core.Fmt
import com.melteno.sdupan.data.model.AnnouncementBrief
import com.melteno.sdupan.data.model.AnnouncementListData
import com.melteno.sdupan.data.model.ConsoleData
import com.melteno.sdupan.data.model.DevAnnouncement
import com.melteno.sdupan.data.model.DevCategory
import com.melteno.sdupan.data.model.DevHost
import com.melteno.sdupan.data.model.DevOrder
import com.melteno.sdupan.data.model.DevProduct
import com.melteno.sdupan.data.model.DevResponse
import com.melteno.sdupan.data.model.DevUserInfo
import com.melteno.sdupan.data.model.FeatureItem
import com.melteno.sdupan.data.model.HomeData
import com.melteno.sdupan.data.model.HomeSiteBrief
import com.melteno.sdupan.data.model.HostItem
import com.melteno.sdupan.data.model.HostListData
import com.melteno.sdupan.data.model.MenuCount
import com.melteno.sdupan.data.model.OrderListData
import com.melteno.sdupan.data.model.Product
import com.melteno.sdupan.data.model.ProductCategory
import com.melteno.sdupan.data.model.ProductListData
import com.melteno.sdupan.data.model.ProductSpec
import com.melteno.sdupan.data.model.UserInfo
import com.melteno.sdupan.data.remote.ApiClient
import com.melteno.sdupan.data.remote.ApiResponse
import com.melteno.sdupan.data.remote.ApiService
import com.melteno.sdupan.data.remote.DevApiService
import com.melteno.sdupan.data.remote.DevClient
import com.melteno.sdupan.session.SessionStore

import java.io.IOException

import kotlinx.coroutines.CancellationException

import retrofit2.HttpException

/**
 * 双通道路由器门面。
 *
 * 调用规则：
 *   - 官网判定可达时优先走官网接口，成功即返回
 *   - 官网返回 HTTP 403/404/502 时判定失联，后续直接走备用接口
 *   - 官网失败或未登录 → 有登录凭证时走 devClient
 *   - 双通道均不可用 → 返回 Failure
 */
object ApiRouter {

    /**
     * Written to lastSource whenever a fallback request succeeds; SOURCE_OFFICIAL below is written
     * when the official path succeeds.
     */
    const val SOURCE_DEV = "备用动作"
    const val SOURCE_OFFICIAL = "接口"

    /** 最近一次成功请求的来源 */
    @Volatile var lastSource: String = ""
        /**
         * Only successful router calls write this field, so failures leave the previous value in
         * place. It keeps its initial value until the first success.
         */
        private set

    /** 探活：官网是否可达；已判定失联则后续直接走 dev */
    @Volatile private var officialAliveFlag: Boolean = true

    /** 官网接口是否仍判定为可达 */
    fun officialAlive(): Boolean = officialAliveFlag

    /**
     * This is the only way to re-enable the official path from outside. The other way is an
     * officialCall that returns a response, for example through officialHostList, which ignores
     * the flag.
     */
    fun resetProbe() { officialAliveFlag = true }

    // ---------- 工具 ----------

    private suspend fun <T> officialCall(block: suspend () -> ApiResponse<T>): AppResult<T> = try {
        // The call can throw. The catch branches below turn each exception into a Failure, and
        // only coroutine cancellation escapes.
        val resp = block()
        val d = resp.data
        if (resp.isSuccess && d != null) {
            // Most callers only reach this point while the flag is already true. Setting it
            // matters for officialHostList, which calls even after the flag was cleared and so can
            // restore the official path.
            officialAliveFlag = true
            AppResult.Success(d)
        } else {
            officialAliveFlag = true // 业务失败也说明通道通的
            AppResult.Failure(resp.msg.ifBlank { "请求失败" }, resp.code)
        }
    } catch (e: HttpException) {
        // Only these three codes mark the official side as lost. Other HTTP errors, such as 500,
        // and the IOException branch leave the flag unchanged.
        if (e.code() == 403 || e.code() == 404 || e.code() == 502) officialAliveFlag = false
        AppResult.Failure(Fmt.httpError(e.code(), "官网接口不可用（HTTP ${e.code()}）"))
    } catch (e: IOException) {
        AppResult.Failure("网络连接失败，请检查网络或后台地址是否正确")
    } catch (e: CancellationException) {
        // This catch must stay above the Throwable catch. Otherwise cancellation would be
        // swallowed as an ordinary Failure and the coroutine would not stop.
        throw e
    } catch (e: Throwable) {
        AppResult.Failure(e.message ?: "未知错误")
    }

    /**
     * Same mapping as officialCall, but it never touches officialAliveFlag, so fallback failures
     * cannot disable or enable either path.
     */
    private suspend fun <T> devCall(block: suspend () -> DevResponse<T>): AppResult<T> = try {
        val resp = block()
        val d = resp.data
        // A success response with null data is still reported as a Failure, carrying the
        // response's msg and code.
        if (resp.isSuccess && d != null) AppResult.Success(d)
        else AppResult.Failure(resp.msg.ifBlank { "请求失败" }, resp.code)
    } catch (e: HttpException) {
        AppResult.Failure(Fmt.httpError(e.code(), "备用接口异常（HTTP ${e.code()}）"))
    } catch (e: IOException) {
        AppResult.Failure("网络连接失败，请检查网络或后台地址是否正确")
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        AppResult.Failure(e.message ?: "未知错误")
    }

    /**
     * Because this is a getter and not a stored field, ApiClient.service() is evaluated again on
     * every access. The dev getter below works the same way with DevClient.
     */
    internal val api: ApiService get() = ApiClient.service()

    internal val dev: DevApiService get() = DevClient.service()

    /**
     * Fixed feature list used only when getHome builds HomeData from fallback results.
     */
    private val defaultFeatures = listOf(
        FeatureItem("bolt", "极速开通", "支付完成后自动开通"),
        FeatureItem("shield", "安全防护", "多层安全体系防护"),
        FeatureItem("expand", "弹性扩容", "按需升级灵活扩展")
    )

    // ---------- 首页 / 控制台 ----------

    /** 官网优先；回退时由备用接口的用户信息与主机列表拼装控制台数据 */
    suspend fun console(): AppResult<ConsoleData> {
        // The official path needs both a live flag and a credential. If it fails for any reason,
        // control falls through to the fallback path.
        if (officialAliveFlag && hasToken()) {
            val o = officialCall { api.console() }
            if (o is AppResult.Success) { lastSource = SOURCE_OFFICIAL; return o }
        }
        if (!hasKey()) return AppResult.Failure("请先登录后再操作")

        // A failed user-info call aborts the whole console result, while a failed host list below
        // only leaves the list empty.
        val userInfo = when (val u = devCall { dev.userInfo() }) {
            is AppResult.Success -> u.data.toUserInfo()
            is AppResult.Failure -> return u.toFailure()
        }
        val hosts = when (val h = devCall { dev.hostList() }) {
            is AppResult.Success -> h.data.map { it.toHostItem() }
            is AppResult.Failure -> emptyList()
        }
        lastSource = SOURCE_DEV
        // Counts come from the state string. For example, hosts with states 1, 0, 2, 1 give
        // runningHosts 2 and expiringHosts 2, and recentHosts keeps at most the first 5 hosts.
        return AppResult.Success(
            ConsoleData(
                user = userInfo,
                runningHosts = hosts.count { it.state == "1" },
                expiringHosts = hosts.count { it.state == "0" || it.state == "2" },
                0,
                checkedIn = false,
                recentHosts = hosts.take(5)
            )
        )
    }

    suspend fun menuCount(): AppResult<MenuCount> {
        if (officialAliveFlag && hasToken()) {
            val o = officialCall { api.menuCount() }
            if (o is AppResult.Success) { lastSource = SOURCE_OFFICIAL; return o }
        }
        // Unlike the other methods, missing login here yields a Success with a default MenuCount
        // rather than a Failure.
        if (!hasKey()) return AppResult.Success(MenuCount())
        // A failed ticket call counts as 0, and the method still reports success from the fallback
        // side.
        val tickets = when (val t = devCall { dev.ticketList() }) {
            is AppResult.Success -> t.data.list.count { it.isOpen }
            else -> 0
        }
        lastSource = SOURCE_DEV
        return AppResult.Success(MenuCount(tickets = tickets))
    }

    // ---------- 个人中心 ----------

    suspend fun userInfo(): AppResult<UserInfo> {
        if (officialAliveFlag && hasToken()) {
            val o = officialCall { api.userInfo() }
            if (o is AppResult.Success) { lastSource = SOURCE_OFFICIAL; return o }
        }
        if (!hasKey()) return AppResult.Failure("请先登录后再操作")
        // The dev failure is passed through with its message and code, retyped to
        // AppResult<UserInfo> by toFailure.
        return when (val d = devCall { dev.userInfo() }) {
            is AppResult.Success -> { lastSource = SOURCE_DEV; AppResult.Success(d.data.toUserInfo()) }
            is AppResult.Failure -> d.toFailure()
        }
    }

    // ---------- 主机列表 ----------

    suspend fun hostList(): AppResult<HostListData> {
        if (officialAliveFlag && hasToken()) {
            val o = officialCall { api.hostList() }
            if (o is AppResult.Success) { lastSource = SOURCE_OFFICIAL; return o }
        }
        if (!hasKey()) return AppResult.Failure("请先登录后再操作")
        return when (val d = devCall { dev.hostList() }) {
            is AppResult.Success -> {
                lastSource = SOURCE_DEV
                AppResult.Success(HostListData(d.data.map { it.toHostItem() }))
            }
            is AppResult.Failure -> d.toFailure()
        }
    }

    /**
     * 仅走官网接口，不做 dev 回退。
     */
    suspend fun officialHostList(): AppResult<HostListData> {
        // This never consults officialAliveFlag, so it always attempts the request when a
        // credential exists.
        if (!hasToken()) return AppResult.Failure("未登录官网账号")
        return officialCall { api.hostList() }
    }

    /**
     * Returns raw dev hosts without conversion and leaves lastSource unchanged.
     */
    suspend fun devHostList(): AppResult<List<DevHost>> {
        if (!hasKey()) return AppResult.Failure("登录凭证缺失，请重新登录")
        return devCall { dev.hostList() }
    }

    // ---------- 订单列表 ----------

    suspend fun orderList(page: Int = 1, state: String = ""): AppResult<OrderListData> {
        if (officialAliveFlag && hasToken()) {
            val o = officialCall { api.orderList(page, state = state) }
            if (o is AppResult.Success) { lastSource = SOURCE_OFFICIAL; return o }
        }
        // On this path the state filter argument is dropped, so a filtered request returns
        // unfiltered pages.
        if (!hasKey()) return AppResult.Failure("请先登录后再操作")
        // 备用接口不传 state，仅翻页
        return when (val d = devCall { dev.orderList(page) }) {
            is AppResult.Success -> {
                lastSource = SOURCE_DEV
                val pageData = d.data
                // total, page and limit are copied as-is, and each order is converted to a
                // HostItem.
                AppResult.Success(
                    OrderListData(
                        total = pageData.total,
                        page = pageData.page,
                        limit = pageData.limit,
                        list = pageData.list.map { it.toHostItem() }
                    )
                )
            }
            is AppResult.Failure -> d.toFailure()
        }
    }

    // ---------- 套餐列表 ----------

    suspend fun productList(): AppResult<ProductListData> {
        // 套餐接口游客可访问，未登录也先走官网取数
        if (officialAliveFlag) {
            // Unlike the other methods, this official call is made without a credential check.
            val o = officialCall { api.productList() }
            // An official success with no categories counts as unusable and falls through to the
            // fallback path.
            if (o is AppResult.Success && o.data.categories.isNotEmpty()) {
                lastSource = SOURCE_OFFICIAL; return o
            }
        }
        // 备用：仅在已登录才走 dev
        if (!hasKey()) return AppResult.Failure("暂无可用套餐，请稍后重试")
        return when (val d = devCall { dev.productList() }) {
            is AppResult.Success -> {
                lastSource = SOURCE_DEV
                AppResult.Success(ProductListData(d.data.categories.map { it.toCategory() }))
            }
            is AppResult.Failure -> d.toFailure()
        }
    }

    // ---------- 公告 ----------

    suspend fun announcementList(page: Int = 1): AppResult<AnnouncementListData> {
        if (officialAliveFlag && hasToken()) {
            val o = officialCall { api.announcementList(page) }
            if (o is AppResult.Success) { lastSource = SOURCE_OFFICIAL; return o }
        }
        if (!hasKey()) return AppResult.Failure("请先登录后再操作")
        return when (val d = devCall { dev.announcementList(page) }) {
            is AppResult.Success -> {
                lastSource = SOURCE_DEV
                AppResult.Success(
                    AnnouncementListData(
                        total = d.data.total,
                        list = d.data.list.map { it.toBrief() }
                    )
                )
            }
            is AppResult.Failure -> d.toFailure()
        }
    }

    // ---------- 首页聚合 ----------

    suspend fun getHome(): AppResult<HomeData> {
        // 先走官网，失败时（有登录凭证）回退备用接口拉热门商品 + 公告；
        // 热门商品取自 data.categories，公告取自 data.list。
        if (officialAliveFlag) {
            // Also called without a credential check. Any official failure continues into the
            // fallback aggregation below.
            val o = officialCall { api.getHome() }
            if (o is AppResult.Success) { lastSource = SOURCE_OFFICIAL; return o }
        }
        var hot: List<Product> = emptyList()
        var ann: List<AnnouncementBrief> = emptyList()
        var devErrMsg: String? = null
        // Without login both lists stay empty, so the method ends in the Failure below with the
        // default message.
        if (hasKey()) {
            // Products from all categories are flattened in order and cut to 6. For example,
            // categories holding 4 and 5 products give all 4 from the first and 2 from the second.
            when (val p = devCall { devHomeProducts() }) {
                is AppResult.Success -> hot = p.data.categories.flatMap { it.products }.take(6).map { it.toProduct() }
                is AppResult.Failure -> devErrMsg = p.message
            }
            // The product error takes precedence, and the announcement error is kept only if the
            // product call succeeded.
            when (val n = devCall { devHomeAnnouncements() }) {
                is AppResult.Success -> ann = n.data.list.map { it.toBrief() }
                is AppResult.Failure -> if (devErrMsg == null) devErrMsg = n.message
            }
        }
        // Partial data is accepted, so one non-empty list is enough for success. If both calls
        // succeed but return empty lists, devErrMsg stays null and the default message is used.
        if (hot.isEmpty() && ann.isEmpty()) {
            return AppResult.Failure(devErrMsg ?: "官网接口暂不可用，请稍后重试")
        }
        // Reaching here means at least one fallback list had data, so the result is attributed to
        // the fallback side.
        lastSource = SOURCE_DEV
        return AppResult.Success(
            HomeData(
                site = HomeSiteBrief(
                    name = "示例主机官网",
                    slogan = "高速稳定的虚拟主机服务",
                    sub = "一键部署网站，畅享稳定云端算力"
                ),
                features = defaultFeatures,
                hotProducts = hot,
                announcements = ann
            )
        )
    }

    // ---------- 转换器：dev → App 模型 ----------

    private fun DevUserInfo.toUserInfo() = UserInfo(
        id = id,
        username = username,
        nickname = nickname,
        email = email,
        qq = qq,
        address = address,
        balance = balance,
        points = points,
        membershipLevel = membershipLevel.toIntOrNull() ?: 0,
        totalRecharge = totalRecharge,
        realnameStatus = realnameStatus,
        aff = aff,
        affmoney = affmoney,
        avatar = avatar
    )

    /**
     * hostUser is filled from user. openedAt is empty because the dev host gives none. A blank
     * stateText falls back to Fmt.hostStateText of the numeric state.
     */
    private fun DevHost.toHostItem(): HostItem =
        HostItem(
            id = id,
            "",
            productName = productName,
            hostUser = user,
            state = state.toString(),
            stateText = stateText.ifBlank { Fmt.hostStateText(state.toString()) },
            openedAt = "",
            expireAt = expireAt,
            0
        )

    /**
     * Orders are reshaped into HostItem so OrderListData keeps one item type. hostUser and
     * expireAt stay empty.
     */
    private fun DevOrder.toHostItem(): HostItem =
        HostItem(
            id = id,
            "",
            productName = productName,
            hostUser = "",
            state = state.toString(),
            stateText = stateText.ifBlank { Fmt.hostStateText(state.toString()) },
            openedAt = addTime,
            expireAt = "",
            0
        )

    /**
     * Removes anything between angle brackets, trims, then keeps at most 80 characters. For
     * example, "<p> Hi </p>" becomes "Hi".
     */
    private fun DevAnnouncement.toBrief(): AnnouncementBrief =
        AnnouncementBrief(
            id = id,
            title = title,
            content = content.replace(Regex("<[^>]+>"), "").trim().take(80),
            createdAt = addTime
        )

    private fun DevProduct.toProduct(): Product {
        // Only "12" and "3" get their own labels. Any other value, blank included, gets the "月付"
        // label.
        val cycleText = when (cycle) {
            "12" -> "年付"
            "3" -> "季付"
            else -> "月付"
        }
        // cycle gets the raw cycle, with blank becoming "1", while cycleText gets the cycle
        // label.
        return Product(
            id = id,
            name = name,
            money,
            cycle = cycle.ifBlank { "1" },
            cycleText = cycleText,
            content = desc,
            spec = ProductSpec()
        )
    }

    /**
     * Every product in the category goes through toProduct, so blank cycles become "1" here too.
     */
    private fun DevCategory.toCategory() = ProductCategory(
        id = id,
        name = name,
        products = products.map { it.toProduct() }
    )

    // ---------- 内部 ----------

    /** AppResult<T> → AppResult<T2> 的失败透传 */
    @Suppress("UNCHECKED_CAST")
    private fun <T> AppResult<*>.toFailure(fallback: String = "请求失败"): AppResult<T> =
        when (this) {
            is AppResult.Failure -> AppResult.Failure(message, code)
            else -> AppResult.Failure(fallback)
        }

    /**
     * hasToken and hasKey both read SessionStore.hasCredential(), so the official and fallback
     * login checks always agree.
     */
    private fun hasToken(): Boolean = SessionStore.hasCredential()

    private fun hasKey(): Boolean = SessionStore.hasCredential()
}

/*
 * Wraps every backend call in one object and turns each response or thrown exception into an
 * AppResult, so callers never have to catch anything. Calls that return data go through call,
 * which needs both a success flag and a non-null payload. Calls that only report an outcome go
 * through callUnit, which ignores the payload. Both send server-side failures through failure,
 * which may clear the session through SessionStore. A few reads are passed to ApiRouter, and
 * qrDevicePoll writes the returned credentials into SessionStore.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.core.AppResult
import com.melteno.sdupan.core.Fmt
import com.melteno.sdupan.data.model.ConfigData
import com.melteno.sdupan.data.model.UserInfo
import com.melteno.sdupan.data.remote.ApiClient
import com.melteno.sdupan.data.remote.ApiResponse
import com.melteno.sdupan.data.remote.ApiService
import com.melteno.sdupan.data.remote.QrStatusData
import com.melteno.sdupan.session.SessionStore

import java.io.IOException

import kotlinx.coroutines.CancellationException

import retrofit2.HttpException

/**
 * 统一数据层：所有 API 调用经此返回 AppResult。
 *   · 成功：resp.isSuccess 且 data != null
 *   · 失败：网络异常 / HTTP 错误 / 接口返回失败
 */
object Repository {
    /**
     * This getter runs on every access, so each request uses whatever ApiClient.service() returns
     * at that moment. No instance is cached in this object.
     */
    internal val api: ApiService get() = ApiClient.service()

    /**
     * Turns a failed response into a user message and always keeps resp.code. The
     * SessionStore.autoLogout check runs first, so an expired login wins even if the message also
     * mentions a signature. A blank msg becomes the generic text before either check sees it.
     */
    private fun <T> failure(resp: ApiResponse<T>): AppResult.Failure {
        val msg = resp.msg.ifBlank { "请求失败" }
        if (SessionStore.autoLogout(msg, resp.code))
            return AppResult.Failure("登录凭证已失效，请重新登录", resp.code)
        // A substring match on the server text swaps in a hint about calibrating the phone clock;
        // any other message is passed through unchanged.
        if (msg.contains("签名")) {
            return AppResult.Failure("请求签名校验失败，请校准手机时间后重试；若反复出现请退出重新登录", resp.code)
        }
        return AppResult.Failure(msg, resp.code)
    }

    /**
     * Success needs both isSuccess and non-null data. For example, a response with isSuccess true
     * but data null still goes to failure(), which then shows resp.msg or the generic text.
     */
    private suspend fun <T> call(block: suspend () -> ApiResponse<T>): AppResult<T> = try {
        val resp = block()
        val d = resp.data
        if (resp.isSuccess && d != null) {
            AppResult.Success(d)
        } else {
            failure(resp)
        }
    } catch (e: HttpException) {
        // An HTTP status error becomes a message built by Fmt.httpError from the status code
        // alone; the response body is not read here.
        AppResult.Failure(Fmt.httpError(e.code()))
    } catch (e: IOException) {
        // Any IOException, such as a timeout or an unknown host, gives the same network message
        // that also asks the user to check the backend address.
        AppResult.Failure("网络连接失败，请检查网络或后台地址是否正确")
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        // Any other error uses its own message, or the generic text when that message is null.
        AppResult.Failure(e.message ?: "未知错误")
    }

    /**
     * Like call, but data is never read, so an endpoint that answers success with an empty payload
     * still gives Success(Unit). The exception mapping is the same as in call.
     */
    private suspend fun callUnit(block: suspend () -> ApiResponse<Any>): AppResult<Unit> = try {
        val resp = block()
        if (resp.isSuccess) AppResult.Success(Unit) else failure(resp)
    } catch (e: HttpException) {
        AppResult.Failure(Fmt.httpError(e.code()))
    } catch (e: IOException) {
        AppResult.Failure("网络连接失败，请检查网络或后台地址是否正确")
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        AppResult.Failure(e.message ?: "未知错误")
    }

    // ---------- 公开 / 配置 ----------
    suspend fun getConfig(): AppResult<ConfigData> = call { api.getConfig() }
    /**
     * This read goes through ApiRouter rather than call; its result type and error handling are
     * decided there.
     */
    suspend fun getHome() = ApiRouter.getHome()
    suspend fun getDatacenters() = call { api.getDatacenters() }
    /**
     * force defaults to 0 and is sent to the server as given.
     */
    suspend fun getServerStatus(force: Int = 0) = call { api.getServerStatus(force) }
    suspend fun getHelp() = call { api.getHelp() }
    suspend fun getStarted() = call { api.getStarted() }

    // ---------- 鉴权 ----------
    suspend fun login(account: String, password: String) = call { api.login(account, password) }

    suspend fun register(name: String, user: String, password: String, repassword: String, qq: String, mail: String) =
        call { api.register(name, user, password, repassword, qq, mail) }

    suspend fun logout(): AppResult<Unit> = callUnit { api.logout() }

    // ---------- 用户 ----------
    suspend fun userInfo(): AppResult<UserInfo> = ApiRouter.userInfo()

    suspend fun userUpdate(name: String, qq: String, address: String): AppResult<UserInfo> =
        call { api.userUpdate(name, qq, address) }

    suspend fun console() = ApiRouter.console()
    suspend fun menuCount() = ApiRouter.menuCount()

    suspend fun checkin() = call { api.checkin() }

    // ---------- 实例 ----------
    suspend fun hostList() = ApiRouter.hostList()
    suspend fun hostDetail(orderId: Int) = call { api.hostDetail(orderId) }
    suspend fun hostStatus(orderId: Int) = call { api.hostStatus(orderId) }
    /**
     * The password defaults to an empty string, which is still sent as a parameter.
     */
    suspend fun hostReset(orderId: Int, password: String = "") = call { api.hostReset(orderId, password) }
    suspend fun hostSuspend(orderId: Int) = callUnit { api.hostSuspend(orderId) }
    suspend fun hostUnsuspend(orderId: Int) = callUnit { api.hostUnsuspend(orderId) }
    suspend fun hostPanel(orderId: Int) = call { api.hostPanel(orderId) }
    suspend fun hostRenewQuote(orderId: Int) = call { api.hostRenewQuote(orderId) }
    suspend fun hostRenew(orderId: Int) = call { api.hostRenew(orderId) }

    // ---------- 订单 ----------
    suspend fun orderList(page: Int = 1, state: String = "") = ApiRouter.orderList(page, state)
    suspend fun orderDetail(id: Int) = call { api.orderDetail(id) }
    suspend fun orderRenew(orderId: Int) = call { api.orderRenew(orderId) }
    suspend fun orderCreate(cartId: Int, serverId: Int, cycle: String, hostUser: String, hostPassword: String, docker: Boolean) =
        call { api.orderCreate(cartId, serverId, cycle, hostUser, hostPassword, if (docker) 1 else 0) }

    // ---------- 商品 ----------
    suspend fun productList() = ApiRouter.productList()
    suspend fun productDetail(id: Int) = call { api.productDetail(id) }

    // ---------- 服务器 / 购物车 ----------
    suspend fun serverList() = call { api.serverList() }
    suspend fun cartList() = call { api.cartList() }
    suspend fun cartAdd(cartId: Int, serverId: Int) = call { api.cartAdd(cartId, serverId) }
    suspend fun cartDelete(id: Int) = callUnit { api.cartDelete(id) }
    suspend fun cartCheckout() = call { api.cartCheckout() }

    // ---------- 充值 ----------
    suspend fun rechargeRecord(page: Int = 1) = call { api.rechargeRecord(page) }
    suspend fun consumeRecord(page: Int = 1) = call { api.consumeRecord(page) }
    suspend fun payWays() = call { api.payWays() }
    /**
     * The amount is passed as a Double with no rounding or range check here.
     */
    suspend fun payCreate(money: Double) = call { api.payCreate(money) }
    suspend fun payStatus(payId: Int) = call { api.payStatus(payId) }

    // ---------- 签到 ----------
    suspend fun checkinInfo() = call { api.checkinInfo() }

    // ---------- 积分 ----------
    suspend fun pointsShop() = call { api.pointsShop() }
    suspend fun pointsExchange(productId: Int) = call { api.pointsExchange(productId) }
    suspend fun pointsLog() = call { api.pointsLog() }

    // ---------- 卡密 / 转移 ----------
    suspend fun cdkeyUse(cdkey: String) = call { api.cdkeyUse(cdkey) }
    suspend fun cdkeyLog() = call { api.cdkeyLog() }
    suspend fun transferMarket() = call { api.transferMarket() }
    suspend fun transferList() = call { api.transferList() }
    suspend fun transferDetail(id: Int) = call { api.transferDetail(id) }
    suspend fun transferPublish(orderId: Int, price: Double, contact: String) =
        call { api.transferPublish(orderId, price, contact) }
    suspend fun transferBuy(id: Int) = call { api.transferBuy(id) }
    suspend fun transferCancel(id: Int) = callUnit { api.transferCancel(id) }

    // ---------- 推广 / 域名注册 ----------
    suspend fun affInfo() = call { api.affInfo() }
    suspend fun affList() = call { api.affList() }
    suspend fun affWithdraw(money: Double, account: String) = callUnit { api.affWithdraw(money, account) }
    suspend fun domainList(keyword: String = "") = call { api.domainList(keyword) }
    suspend fun domainMine() = call { api.domainMine() }
    suspend fun domainAdd(domain: String, price: Double, description: String) =
        call { api.domainAdd(domain, price, description) }
    suspend fun domainBuy(id: Int) = callUnit { api.domainBuy(id) }
    suspend fun domainDel(id: Int) = callUnit { api.domainDel(id) }

    // ---------- 活动 ----------
    suspend fun activityInfo() = call { api.activityInfo() }
    suspend fun activityLottery() = call { api.activityLottery() }
    suspend fun activityQuizRank() = call { api.activityQuizRank() }
    suspend fun ranking(type: String) = call { api.ranking(type) }

    // 公告 / 工单
    suspend fun announcementList(page: Int = 1) = ApiRouter.announcementList(page)
    suspend fun announcementDetail(id: Int) = call { api.announcementDetail(id) }
    suspend fun ticketList() = call { api.ticketList() }
    suspend fun ticketSubmit(title: String, content: String) = call { api.ticketSubmit(title, content) }

    // ---------- 开发者密钥 ----------
    suspend fun developerInfo() = call { api.developerInfo() }
    suspend fun developerCreate() = call { api.developerCreate() }
    suspend fun developerDelete(id: Int) = callUnit { api.developerDelete(id) }

    // ---------- 已登录设备 ----------
    suspend fun deviceList() = call { api.deviceList() }
    suspend fun deviceBlock(id: Int, status: Int) = callUnit { api.deviceBlock(id, status) }
    suspend fun deviceKill(id: Int) = callUnit { api.deviceKill(id) }
    suspend fun deviceDelete(id: Int) = callUnit { api.deviceDelete(id) }

    // ---------- 扫码登录 ----------
    suspend fun qrDeviceScan(token: String, deviceId: String, deviceName: String) =
        call { api.qrDeviceScan("scan", token, deviceId, deviceName) }

    /** 轮询二维码状态；确认后保存返回的 Key 与用户信息（scan_secret 不保存）。 */
    suspend fun qrDevicePoll(token: String, scanSecret: String): AppResult<QrStatusData> {
        val r = call { api.qrDevicePoll("poll", token, scanSecret) }
        // Only a successful poll whose status is exactly "confirmed" changes the session; every
        // other status and every failure is returned as it is.
        if (r is AppResult.Success && r.data.status == "confirmed") {
            val d = r.data
            // The key and secret are written only as a pair. If either one is blank, neither is
            // written, so the stored credentials are not left half-replaced.
            if (d.apiKey.isNotBlank() && d.apiSecret.isNotBlank()) {
                SessionStore.apiKey = d.apiKey
                SessionStore.apiSecret = d.apiSecret
            }
            // A zero userId or a blank name leaves the value already stored, so a partial response
            // does not erase known fields.
            if (d.userId != 0) SessionStore.userId = d.userId
            if (d.username.isNotBlank()) SessionStore.username = d.username
            if (d.nickname.isNotBlank()) SessionStore.nickname = d.nickname
            // This runs on every confirmed poll, even when none of the fields above were written.
            SessionStore.markLoginSuccess()
        }
        // The caller gets the same result object in all cases, so it can keep polling on
        // non-confirmed statuses.
        return r
    }

    /**
     * Only the outcome matters here; any payload from the confirm call is discarded.
     */
    suspend fun qrConfirm(token: String, deviceId: String) = callUnit { api.qrConfirm(token, deviceId) }

    // 转移留言
    suspend fun transferSendMsg(transferId: Int, content: String) = callUnit { api.transferSendMsg(transferId, content) }
    /**
     * lastId defaults to 0 and is forwarded as is, so a first fetch and later fetches use the same
     * call.
     */
    suspend fun transferMsgs(transferId: Int, lastId: Int = 0) = call { api.transferMsgs(transferId, lastId) }
    suspend fun transferUnread() = call { api.transferUnread() }

    // 自助 DNS 解析
    suspend fun domainRecords(domain: String) = call { api.domainRecords(domain) }
    suspend fun domainRecordAdd(domain: String, name: String, type: String, value: String) =
        callUnit { api.domainRecordAdd(domain, name, type, value) }
    suspend fun domainRecordDel(id: Int) = callUnit { api.domainRecordDel(id) }
}

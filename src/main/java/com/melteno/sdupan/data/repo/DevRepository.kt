/*
 * Turns the developer host API into suspend functions that return AppResult instead of throwing.
 * Most endpoints go through call, which needs both a success flag and non-null data, or through
 * callUnit, which only checks the flag. Both send rejected responses through failure, turn HTTP,
 * network and other exceptions into readable messages, and rethrow coroutine cancellation. Login
 * and QR polling also write the issued key and secret into SessionStore. parseMessages and
 * firstString are pure helpers that turn loosely shaped ticket reply JSON into TicketMessage
 * objects.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.BuildConfig
import com.melteno.sdupan.core.AppResult
import com.melteno.sdupan.core.Fmt
import com.melteno.sdupan.data.model.DevAffInfo
import com.melteno.sdupan.data.model.DevAnnouncement
import com.melteno.sdupan.data.model.DevCartList
import com.melteno.sdupan.data.model.DevCheckin
import com.melteno.sdupan.data.model.DevCheckinInfo
import com.melteno.sdupan.data.model.DevDevice
import com.melteno.sdupan.data.model.DevDomainRecord
import com.melteno.sdupan.data.model.DevHost
import com.melteno.sdupan.data.model.DevHostStatus
import com.melteno.sdupan.data.model.DevList
import com.melteno.sdupan.data.model.DevLoginData
import com.melteno.sdupan.data.model.DevOrder
import com.melteno.sdupan.data.model.DevPanel
import com.melteno.sdupan.data.model.DevPayCreate
import com.melteno.sdupan.data.model.DevPayStatus
import com.melteno.sdupan.data.model.DevPayWay
import com.melteno.sdupan.data.model.DevPointsShop
import com.melteno.sdupan.data.model.DevProductList
import com.melteno.sdupan.data.model.DevQrScanData
import com.melteno.sdupan.data.model.DevQrStatusData
import com.melteno.sdupan.data.model.DevRecord
import com.melteno.sdupan.data.model.DevResetResult
import com.melteno.sdupan.data.model.DevResponse
import com.melteno.sdupan.data.model.DevTicket
import com.melteno.sdupan.data.model.DevTransferItem
import com.melteno.sdupan.data.model.DevTransferMessage
import com.melteno.sdupan.data.model.DevTransferOwn
import com.melteno.sdupan.data.model.DevUserInfo
import com.melteno.sdupan.data.model.TicketMessage
import com.melteno.sdupan.data.remote.DevApiService
import com.melteno.sdupan.data.remote.DevClient
import com.melteno.sdupan.session.SessionStore
import java.io.IOException
import kotlinx.coroutines.CancellationException
import retrofit2.HttpException

/**
 * 虚拟主机（开发者）模块仓库。
 */
object DevRepository {

    /**
     * This is a getter, so DevClient.service() is called again on every access instead of being
     * captured once when the object is initialised.
     */
    internal val api: DevApiService get() = DevClient.service()

    /**
     * Builds the failure for a response the server did not accept. The checks run in a fixed
     * order: the real-name flag wins over everything, then SessionStore.autoLogout, and only after
     * that is the server message rewritten. The response code is kept on every branch so callers
     * can branch on it.
     */
    private fun <T> failure(resp: DevResponse<T>): AppResult.Failure {
        if (resp.needRealName) return AppResult.Failure("请先完成实名认证后再操作", resp.code)
        // 凭证失效 → 触发全局强制退出。
        if (SessionStore.autoLogout(resp.msg, resp.code)) {
            // Reached only when autoLogout returned true. The server's own text is dropped, and
            // the signature rewrite below is skipped for this response.
            return AppResult.Failure("登录凭证已失效，请重新登录", resp.code)
        }
        // 签名校验失败时给出可操作的提示，而不是原文。
        val msg = when {
            // Any message containing 签名 is replaced by the system-time hint; for example, a msg of
            // "签名错误" becomes that hint. A blank msg falls back to "请求失败".
            resp.msg.contains("签名") -> "请求签名校验失败，请检查系统时间后重试"
            else -> resp.msg.ifBlank { "请求失败" }
        }
        return AppResult.Failure(msg, resp.code)
    }

    /**
     * Generic wrapper for endpoints that return data. Success needs both resp.isSuccess and
     * non-null data. A response flagged as successful but with null data still goes to failure,
     * where a blank msg ends up as "请求失败".
     */
    private suspend fun <T> call(block: suspend () -> DevResponse<T>): AppResult<T> = try {
        val resp = block(); val d = resp.data
        if (resp.isSuccess && d != null) AppResult.Success(d) else failure(resp)
    } catch (e: HttpException) {
        AppResult.Failure(Fmt.httpError(e.code()))
    } catch (e: IOException) {
        // 统一给「网络」类失败：域名填错 / DNS / 断网
        AppResult.Failure("网络连接失败，请检查网络或后台地址是否正确")
    } catch (t: CancellationException) {
        // Cancellation is rethrown so the caller's coroutine really stops. This branch has to stay
        // above the Throwable catch, which would otherwise report it as an ordinary failure.
        throw t
    } catch (t: Throwable) {
        // Any other exception, such as a JSON parsing error, is reported with its own message, or
        // with the generic fallback when it has none.
        AppResult.Failure(t.message ?: "未知错误")
    }

    /**
     * Uses the same error mapping as call, but for endpoints whose payload is ignored. Only
     * isSuccess decides, so a success with null data still yields Success(Unit).
     */
    private suspend fun callUnit(block: suspend () -> DevResponse<Any>): AppResult<Unit> = try {
        val resp = block()
        if (resp.isSuccess) AppResult.Success(Unit) else failure(resp)
    } catch (e: HttpException) {
        AppResult.Failure(Fmt.httpError(e.code()))
    } catch (e: IOException) {
        AppResult.Failure("网络连接失败，请检查网络或后台地址是否正确")
    } catch (t: CancellationException) {
        throw t
    } catch (t: Throwable) {
        AppResult.Failure(t.message ?: "未知错误")
    }

    // ===== 会话 =====
    /**
     * 登录：返回服务端签发的 [DevLoginData]（含 apikey/secret）。
     * 拿到 Key 与 Secret 时保存到 [SessionStore]。
     */
    suspend fun login(account: String, password: String): AppResult<DevLoginData> {
        // Not routed through call, because the outcome depends on which credentials came back and
        // not only on isSuccess, and because a successful login must update SessionStore.
        return try {
            val resp = api.login(account, password)
            val d = resp.data
            // orEmpty turns a missing data object or missing fields into an empty string, so the
            // branches below only test for blankness.
            val k = d?.apiKey.orEmpty()
            val s = d?.apiSecret.orEmpty()
            // Debug builds log only the first six characters of the key and the length of the
            // secret, never the secret text itself.
            if (BuildConfig.DEBUG) {
                // Logcat: adb logcat | grep LHX
                android.util.Log.d(
                    "LHX_LOGIN",
                    "code=${resp.code} msg=${resp.msg} key=${k.take(6)}… secretLen=${s.length}"
                )
            }
            // A fresh pair arrived: both values are stored and the login is marked successful. The
            // d!! cannot fail here, because a non-blank k implies that d was non-null.
            if (k.isNotBlank() && s.isNotBlank()) {
                SessionStore.apiKey = k
                SessionStore.apiSecret = s
                SessionStore.markLoginSuccess()
                AppResult.Success(d!!)
            } else if (k.isNotBlank() && SessionStore.apiKey == k && SessionStore.apiSecret.isNotBlank()) {
                // Reached when the server returns the same key that is already stored but no
                // secret. The stored secret is reused and the result is Success, without storing
                // anything or calling markLoginSuccess.
                AppResult.Success(d!!)
            } else if (k.isNotBlank()) {
                // A key without a secret that does not match the stored pair cannot sign requests,
                // so the result is a failure that tells the user to reissue the credentials.
                AppResult.Failure(
                    "登录已通过，但服务端没有返回签名 Secret（Secret 只在签发时显示一次）。" +
                        "请到官网「开发者 API」作废旧凭证、重新签发一对，再用「凭证登录」填入。",
                    resp.code
                )
            } else {
                // No key came back at all. A successful response without credentials and a
                // rejected login get different messages, and the rejected case prefers the
                // server's own text.
                val msg = if (resp.isSuccess) {
                    "登录成功但没有拿到凭证，请稍后重试；或改用「凭证登录」填入 Key 与 Secret。"
                } else {
                    resp.msg.ifBlank { "登录失败，请稍后重试" }
                }
                AppResult.Failure(msg, resp.code)
            }
        } catch (e: HttpException) {
            AppResult.Failure(Fmt.httpError(e.code()))
        } catch (e: IOException) {
            AppResult.Failure("网络连接失败，请检查网络或后台地址是否正确")
        } catch (t: CancellationException) {
            throw t
        } catch (t: Throwable) {
            // The fallback text here is specific to login, unlike the generic unknown-error text
            // that call uses.
            AppResult.Failure(t.message ?: "登录失败")
        }
    }

    /**
     * Does not touch SessionStore itself; only the outcome of the server call is returned.
     */
    suspend fun logout(): AppResult<Unit> = callUnit { api.logout() }

    /** 跨设备扫码登录：手机授权目标设备。 */
    suspend fun qrDeviceScan(token: String, deviceId: String, deviceName: String): AppResult<DevQrScanData> = call {
        api.qrDeviceScan(token = token, deviceId = deviceId, deviceName = deviceName)
    }

    /** 目标设备轮询扫码结果；status=confirmed 时用返回的凭证替换当前 Key 与 Secret。 */
    suspend fun qrDevicePoll(token: String, scanSecret: String): AppResult<DevQrStatusData> {
        // Credentials are replaced only if the poll succeeded, the status is exactly "confirmed",
        // and both key and secret are non-blank. Any other outcome leaves SessionStore unchanged
        // but is still returned to the caller. Unlike login, this path does not call
        // markLoginSuccess.
        val r = call { api.qrDevicePoll(token = token, scanSecret = scanSecret) }
        if (r is AppResult.Success && r.data.status == "confirmed"
            && r.data.apiKey.isNotBlank() && r.data.apiSecret.isNotBlank()
        ) {
            SessionStore.apiKey = r.data.apiKey
            SessionStore.apiSecret = r.data.apiSecret
        }
        return r
    }

    /**
     * The current device is identified by SessionStore.deviceId, which is read at call time and
     * sent together with the token.
     */
    suspend fun qrConfirm(token: String): AppResult<Unit> = callUnit { api.qrConfirm(token, SessionStore.deviceId) }

    // ===== 设备管理 =====
    suspend fun deviceList(): AppResult<DevList<DevDevice>> = call { api.deviceList() }
    suspend fun deviceBlock(id: Int, status: Int): AppResult<Unit> = callUnit { api.deviceBlock(id, status) }
    suspend fun deviceKill(id: Int): AppResult<Unit> = callUnit { api.deviceKill(id) }
    suspend fun deviceDelete(id: Int): AppResult<Unit> = callUnit { api.deviceDelete(id) }

    // ===== 用户 =====
    /** 个人资料。 */
    suspend fun userInfo(): AppResult<DevUserInfo> = call { api.userInfo() }
    /**
     * A null address is sent as an empty string, so the address argument is never null when passed
     * on.
     */
    suspend fun userUpdate(name: String, qq: String, address: String? = null): AppResult<Unit> = callUnit { api.userUpdate(name, qq, address.orEmpty()) }

    // ===== 虚拟主机 =====
    suspend fun hostList(): AppResult<List<DevHost>> = call { api.hostList() }
    /**
     * When hostUser is not given it is passed through as null.
     */
    suspend fun hostStatus(orderId: Int, hostUser: String? = null): AppResult<DevHostStatus> = call { api.hostStatus(orderId, hostUser) }
    suspend fun hostPanel(orderId: Int): AppResult<DevPanel> = call { api.hostPanel(orderId) }
    /**
     * A null password is forwarded unchanged to hostReset.
     */
    suspend fun hostReset(orderId: Int, password: String? = null): AppResult<DevResetResult> = call { api.hostReset(orderId, password) }
    suspend fun hostSuspend(orderId: Int): AppResult<Unit> = callUnit { api.hostSuspend(orderId) }
    suspend fun hostUnsuspend(orderId: Int): AppResult<Unit> = callUnit { api.hostUnsuspend(orderId) }
    suspend fun hostRenew(orderId: Int, time: Int? = null): AppResult<Unit> = callUnit { api.hostRenew(orderId, time) }

    // ===== 订单 =====
    suspend fun orderList(page: Int = 1, limit: Int = 20): AppResult<DevList<DevOrder>> = call { api.orderList(page, limit) }
    suspend fun orderDetail(id: Int): AppResult<DevOrder> = call { api.orderDetail(id) }
    suspend fun orderRenew(orderId: Int, time: Int): AppResult<Unit> = callUnit { api.orderRenew(orderId, time) }

    // ===== 工单 =====
    suspend fun ticketList(page: Int = 1, limit: Int = 20): AppResult<DevList<DevTicket>> = call { api.ticketList(page, limit) }
    suspend fun ticketSubmit(title: String, content: String): AppResult<Unit> = callUnit { api.ticketSubmit(title, content) }

    // ===== 公告 =====
    suspend fun announcementList(page: Int = 1, limit: Int = 20): AppResult<DevList<DevAnnouncement>> = call { api.announcementList(page, limit) }
    suspend fun announcementDetail(id: Int): AppResult<DevAnnouncement> = call { api.announcementDetail(id) }

    // ===== 商品 & 购物车 =====
    suspend fun productList(): AppResult<DevProductList> = call { api.productList() }
    suspend fun cartAdd(cartId: Int, user: String, password: String, time: Int): AppResult<Unit> = callUnit { api.cartAdd(cartId, user, password, time) }
    suspend fun cartList(): AppResult<DevCartList> = call { api.cartList() }
    suspend fun cartDelete(id: Int): AppResult<Unit> = callUnit { api.cartDelete(id) }
    /**
     * ids is passed on as a single string, and nothing here checks its format.
     */
    suspend fun cartCheckout(ids: String): AppResult<Unit> = callUnit { api.cartCheckout(ids) }

    // ===== 充值 =====
    suspend fun payWays(): AppResult<DevList<DevPayWay>> = call { api.payWays() }
    /**
     * money is sent as a Double exactly as given, with no rounding done here.
     */
    suspend fun payCreate(payId: Int, money: Double): AppResult<DevPayCreate> = call { api.payCreate(payId, money) }
    suspend fun payStatus(orderNumber: String): AppResult<DevPayStatus> = call { api.payStatus(orderNumber) }
    suspend fun payRecordList(page: Int = 1, limit: Int = 20): AppResult<DevList<DevRecord>> = call { api.payRecordList(page, limit) }
    suspend fun transactionList(page: Int = 1, limit: Int = 20): AppResult<DevList<DevRecord>> = call { api.transactionList(page, limit) }

    // ===== 签到 / 积分 =====
    suspend fun checkin(): AppResult<DevCheckin> = call { api.checkin() }
    suspend fun checkinInfo(): AppResult<DevCheckinInfo> = call { api.checkinInfo() }
    suspend fun pointsShop(): AppResult<DevPointsShop> = call { api.pointsShop() }
    suspend fun pointsExchange(productId: Int): AppResult<Unit> = callUnit { api.pointsExchange(productId) }
    suspend fun cdkeyUse(cdkey: String): AppResult<Unit> = callUnit { api.cdkeyUse(cdkey) }

    // ===== 邀请 =====
    suspend fun affInfo(): AppResult<DevAffInfo> = call { api.affInfo() }
    suspend fun affList(): AppResult<DevList<DevRecord>> = call { api.affList() }
    /**
     * Both arguments may be null, and they are forwarded as null when absent.
     */
    suspend fun affWithdraw(money: Double? = null, account: String? = null): AppResult<Unit> = callUnit { api.affWithdraw(money, account) }

    // ===== 一口价 =====
    suspend fun transferMarket(page: Int = 1, limit: Int = 20): AppResult<DevList<DevTransferItem>> = call { api.transferMarket(page, limit) }
    suspend fun transferList(): AppResult<DevTransferOwn> = call { api.transferList() }
    suspend fun transferDetail(transferId: Int): AppResult<DevTransferItem> = call { api.transferDetail(transferId) }
    suspend fun transferPublish(orderId: Int, price: Double, contactInfo: String): AppResult<Unit> = callUnit { api.transferPublish(orderId, price, contactInfo) }
    /**
     * password is optional and is forwarded as null when absent.
     */
    suspend fun transferBuy(transferId: Int, password: String? = null): AppResult<Unit> = callUnit { api.transferBuy(transferId, password) }
    suspend fun transferCancel(transferId: Int): AppResult<Unit> = callUnit { api.transferCancel(transferId) }
    suspend fun transferMessageSend(transferId: Int, content: String): AppResult<Unit> = callUnit { api.transferMessageSend(transferId, content) }
    /** 转让私信列表；[lastId] 给定时只取其后的消息。 */
    suspend fun transferMessageList(transferId: Int, lastId: Int? = null): AppResult<DevList<DevTransferMessage>> = call { api.transferMessageList(transferId, lastId) }
    /** 一口价未读私信数。 */
    suspend fun transferUnread(): AppResult<Int> = try {
        // Reads count from the response instead of data, so it cannot use call. An HttpException
        // has no branch of its own and lands in the Throwable catch with its own message. The
        // network message here is shorter than the one in call.
        val r = api.transferUnread()
        if (r.isSuccess) AppResult.Success(r.count) else failure(r)
    } catch (e: IOException) { AppResult.Failure("网络连接失败") } catch (t: CancellationException) { throw t } catch (t: Throwable) { AppResult.Failure(t.message ?: "未知错误") }

    // ===== 域名 =====
    suspend fun domainRecords(domain: String): AppResult<DevList<DevDomainRecord>> = call { api.domainRecords(domain) }
    suspend fun domainRecordAdd(domain: String, name: String, type: String, value: String): AppResult<Unit> = callUnit { api.domainRecordAdd(domain, name, type, value) }
    /**
     * Deleting a record takes only the record id, not the domain.
     */
    suspend fun domainRecordDel(id: Int): AppResult<Unit> = callUnit { api.domainRecordDel(id) }

    /**
     * 把工单回复 JSON（数组，或含 `list` 数组的对象）解析为 [TicketMessage] 列表。
     * 纯文本元素作为内容；对象按常见字段名取内容、时间、作者与管理员标记。
     * 解析出错时返回已解析的部分。
     */
    fun parseMessages(el: com.google.gson.JsonElement?): List<TicketMessage> {
        // The list is created outside the try so that, if an exception occurs mid-loop, the catch
        // still returns the messages parsed so far.
        val out = mutableListOf<TicketMessage>()
        if (el == null) return out
        return try {
            val arr = when {
                el.isJsonArray -> el.asJsonArray
                // An object without a list key, or any other JSON type, ends the function early
                // through the non-local return, which gives an empty list.
                el.isJsonObject && el.asJsonObject.has("list") -> el.asJsonObject.getAsJsonArray("list")
                else -> return out
            }
            for (item in arr) {
                if (item == null || item.isJsonNull) continue
                // A bare string or number becomes a message with only its content set.
                if (item.isJsonPrimitive) { out += TicketMessage(content = item.asString); continue }
                if (!item.isJsonObject) continue
                val o = item.asJsonObject
                // The admin flag comes from the first primitive found among is_admin, admin and
                // is_staff. "1", "true" or "admin" in any letter case count as admin. For example,
                // {"is_admin":1} gives "1" and so true, while 0 or a missing field gives false.
                val isAdm = firstString(o, "is_admin", "admin", "is_staff").let {
                    it == "1" || it.equals("true", true) || it.equals("admin", true)
                }
                // Each field takes the first of its keys that is present as a primitive. For
                // example, {"message":"hi","content":"ok"} yields content "ok" because content is
                // listed first. Fields with no matching key become empty strings.
                out += TicketMessage(
                    content = firstString(o, "content", "message", "msg", "text"),
                    time = firstString(o, "time", "add_time", "create_time", "datetime"),
                    who = firstString(o, "name", "username", "user", "nickname", "author"),
                    fromAdmin = isAdm
                )
            }
            out
        } catch (t: Throwable) { out }
    }

    /** 依次查找 [keys]，返回第一个基本类型字段的字符串值；都没有时返回空串。 */
    private fun firstString(o: com.google.gson.JsonObject, vararg keys: String): String {
        for (k in keys) {
            val v = o.get(k)
            // A key whose value is an object, an array or JSON null is skipped rather than
            // returned, and the search moves on to the next key.
            if (v != null && v.isJsonPrimitive) return v.asString
        }
        return ""
    }
}

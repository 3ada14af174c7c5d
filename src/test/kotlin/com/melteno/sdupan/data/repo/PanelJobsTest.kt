/*
 * Drives Repository, DevRepository and ApiRouter jobs end to end against the panel that
 * StandInRule starts fresh, logged out, for each test. Every call goes through io, which clears
 * the guard's cooldown and then blocks on the suspend job. ok unwraps a Success or fails the test
 * with the server message, and refused expects a Failure and returns its message. Most tests log
 * in as the seeded demo user first, and the expected numbers come from that seed's balance,
 * points, hosts and records.
 */
package com.melteno.sdupan.data.repo

import android.app.Application
import com.melteno.sdupan.StandInRule
import com.melteno.sdupan.core.AppResult
import com.melteno.sdupan.core.Fmt
import com.melteno.sdupan.data.remote.ApiGuard
import com.melteno.sdupan.session.SessionStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The data layer's jobs as the app calls them, against the stand-in panel (stubs/). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PanelJobsTest {
    @get:Rule val server = StandInRule()

    /** One step: the guard's cooldown is cleared first, as a later user action would find it. */
    private fun <T> io(block: suspend () -> AppResult<T>): AppResult<T> { ApiGuard.reset(); return runBlocking { block() } }
    private fun <T> ok(block: suspend () -> AppResult<T>): T = when (val r = io(block)) {
        is AppResult.Success -> r.data
        is AppResult.Failure -> throw AssertionError("failed: ${r.message}")
    }
    /**
     * If the job succeeds, the cast throws and the test fails.
     */
    private fun refused(block: suspend () -> AppResult<*>): String = (io(block) as AppResult.Failure).message
    private fun login() = ok { DevRepository.login("demo", "demo123") }

    /**
     * A new account starts with 100 points. A wrong password leaves no credential stored, while
     * the right one stores it and lets userInfo and userUpdate work.
     */
    @Test fun registerLoginAndUserInfo() {
        assertEquals("两次输入的密码不一致", refused { Repository.register("新人", "newbie", "secret1", "secret2", "", "") })
        assertEquals("newbie", ok { Repository.register("新人", "newbie", "secret1", "secret1", "", "n@example.com") }.username)
        assertEquals("账号或密码错误", refused { DevRepository.login("newbie", "wrong-pw") })
        assertFalse(SessionStore.hasCredential())
        ok { DevRepository.login("newbie", "secret1") }
        assertTrue(SessionStore.hasCredential())
        val me = ok { Repository.userInfo() }
        assertEquals("新人" to 100, me.nickname to me.points)
        ok { Repository.userUpdate("改名", "12345", "北京") }
        assertEquals("改名", ok { DevRepository.userInfo() }.nickname)
    }

    /**
     * Check-in gives 10 points once. A second check-in the same day is refused, and checkinInfo
     * then reports checkedIn.
     */
    @Test fun homeConsoleCheckinAndMenu() {
        assertEquals(3, ok { Repository.getHome() }.hotProducts.size)
        login()
        assertEquals(1, ok { Repository.console() }.runningHosts)
        assertEquals(10, ok { Repository.checkin() }.points)
        assertEquals("今日已签到", refused { Repository.checkin() })
        assertTrue(ok { Repository.checkinInfo() }.checkedIn)
        assertEquals(1, ok { Repository.menuCount() }.tickets)
    }

    /**
     * The order with the last flag true takes 9.9 and 5.0 from the balance of 100, leaving 85.1,
     * and the newest consume record is 14.9, the sum of both. A recharge below 1 is refused, and a
     * pay URL starts with the panel's base URL.
     */
    @Test fun productsBuyAndFinance() {
        login()
        assertEquals(2, ok { Repository.productList() }.categories.size)
        val detail = ok { Repository.productDetail(11) }
        assertEquals("入门虚拟主机" to 2, detail.product.name to detail.servers.size)
        assertEquals("主机账号已存在", refused { Repository.orderCreate(11, 1, "1", "demo_blog", "secret1", false) })
        assertEquals(100.0 - 9.9 - 5.0, ok { Repository.orderCreate(11, 1, "1", "mysite", "secret1", true) }.balance, 1e-6)
        assertTrue(ok { Repository.orderList() }.list.any { it.hostUser == "mysite" && it.state == "1" })
        assertEquals(14.9, ok { Repository.consumeRecord() }.list.first().money, 1e-6)
        assertEquals("充值金额不能低于 1 元", refused { Repository.payCreate(0.5) })
        assertTrue(ok { Repository.payCreate(50.0) }.payUrl.startsWith(server.baseUrl))
        val dev = ok { DevRepository.payCreate(2, 20.0) }
        assertFalse(ok { DevRepository.payStatus(dev.ordernumber) }.paid)
        assertEquals(listOf("0", "0", "1"), ok { Repository.rechargeRecord() }.list.map { it.state })
    }

    /**
     * The reset password shows in hostDetail. After a suspend, the dev state is 2 and a second
     * suspend is refused. A renewal costs 9.9, leaving 90.1, and moves expireAt later.
     */
    @Test fun hostsListDetailResetSuspendRenewPanel() {
        login()
        assertEquals(listOf(101, 102, 103), ok { Repository.hostList() }.list.map { it.id })
        assertEquals(3, ok { DevRepository.hostList() }.size)
        val pw = ok { Repository.hostReset(101) }.password
        assertEquals(pw, ok { Repository.hostDetail(101) }.hostPassword)
        ok { Repository.hostSuspend(101) }
        assertEquals(2, ok { DevRepository.hostStatus(101) }.state)
        assertEquals("主机未在运行，不能暂停", refused { DevRepository.hostSuspend(101) })
        ok { DevRepository.hostUnsuspend(101) }
        val before = ok { Repository.hostDetail(101) }.expireAt
        assertEquals(100.0 - 9.9, ok { Repository.hostRenew(101) }.balance, 1e-6)
        assertTrue(ok { Repository.hostDetail(101) }.expireAt > before)
        assertEquals("demo_blog", ok { Repository.hostPanel(101) }.fields["username"])
        assertEquals("主机尚未开通", refused { DevRepository.hostPanel(103) })
    }

    /**
     * Filtering orderList by state "2" leaves only demo_shop. The first renewal leaves a balance
     * of 1.0, so a second is refused for low balance.
     */
    @Test fun ordersFilterAndRenew() {
        login()
        assertEquals(listOf("demo_shop"), ok { ApiRouter.orderList(1, "2") }.list.map { it.hostUser })
        assertEquals(1.0, ok { Repository.orderRenew(102) }.balance, 1e-6)
        assertEquals("余额不足，请先充值", refused { Repository.orderRenew(102) })
    }

    /**
     * The dev ticket's content parses back to a single message holding the submitted text.
     */
    @Test fun ticketsSubmittedAreListed() {
        login()
        assertEquals("标题和内容不能为空", refused { Repository.ticketSubmit("", "x") })
        ok { Repository.ticketSubmit("备案咨询", "如何备案？") }
        assertEquals("备案咨询", ok { Repository.ticketList() }.list.first().title)
        val dev = ok { DevRepository.ticketList() }.list.first()
        assertEquals("如何备案？", DevRepository.parseMessages(dev.content).single().content)
    }

    /**
     * Buying the single offer adds its order to the host list, and buying it again is refused.
     * Host 102 cannot be published because it is not running. Publishing 101 lists it, and
     * cancelling shows 已取消.
     */
    @Test fun transferBuyPublishCancel() {
        login()
        val offer = ok { Repository.transferMarket() }.list.single()
        ok { Repository.transferBuy(offer.id) }
        assertTrue(ok { Repository.hostList() }.list.any { it.id == offer.orderId })
        assertEquals("该主机已下架或已售出", refused { DevRepository.transferBuy(offer.id) })
        assertEquals("只有运行中的主机可以转让", refused { Repository.transferPublish(102, 50.0, "qq") })
        val id = ok { Repository.transferPublish(101, 20.0, "QQ 10001") }.id
        assertEquals(listOf(101), ok { DevRepository.transferList() }.myTransfers.map { it.orderId })
        ok { Repository.transferCancel(id) }
        assertEquals(listOf("已取消"), ok { Repository.transferList() }.list.map { it.statusText })
    }

    /**
     * Buying the shop domain takes 88 from the balance of 100, leaving 12. A delisted own domain
     * shows as 已下架.
     */
    @Test fun domainSearchBuySellDelist() {
        login()
        val shop = ok { Repository.domainList("shop") }.list.single()
        ok { Repository.domainBuy(shop.id) }
        assertEquals("域名格式不正确", refused { Repository.domainAdd("not a domain", 10.0, "") })
        val mine = ok { Repository.domainAdd("my-new.org", 10.0, "新域名") }.id
        ok { Repository.domainDel(mine) }
        val list = ok { Repository.domainMine() }.list.associate { it.domain to it.statusText }
        assertEquals(mapOf("example-shop.com" to "已售出", "demo-blog.net" to "出售中", "my-new.org" to "已下架"), list)
        assertEquals(100.0 - 88.0, ok { Repository.userInfo() }.balance, 1e-6)
    }

    /**
     * Exchange item 2 is refused and item 1 leaves 200 points, with a -300 entry in the points
     * log. Using the card key once logs 10.0, a second use is refused, and the balance ends at
     * 115.
     */
    @Test fun pointsExchangeAndCardKey() {
        login()
        assertEquals("积分不足", refused { Repository.pointsExchange(2) })
        assertEquals(200, ok { Repository.pointsExchange(1) }.points)
        assertEquals(200, ok { Repository.pointsShop() }.points)
        ok { Repository.cdkeyUse("CARD-0001-AAAA") }
        assertEquals("该卡密已被使用", refused { DevRepository.cdkeyUse("CARD-0001-AAAA") })
        assertEquals(listOf(10.0), ok { Repository.cdkeyLog() }.list.map { it.money })
        assertEquals(100.0 + 5 + 10, ok { Repository.userInfo() }.balance, 1e-6)
        assertEquals(-300, ok { Repository.pointsLog() }.list.first().points)
    }

    /**
     * After withdrawing 10, 2.5 remains. The dev withdraw takes no amount, and after it a further
     * one is refused as below 1.
     */
    @Test fun referralWithdraw() {
        login()
        assertEquals(2, ok { Repository.affList() }.list.size)
        assertEquals("提现金额不能低于 1 元", refused { Repository.affWithdraw(0.5, "alipay") })
        assertEquals("可提现余额不足", refused { Repository.affWithdraw(20.0, "alipay") })
        ok { Repository.affWithdraw(10.0, "alipay") }
        assertEquals(2.5, ok { Repository.affInfo() }.affMoney, 1e-6)
        ok { DevRepository.affWithdraw() }
        assertEquals("提现金额不能低于 1 元", refused { DevRepository.affWithdraw() })
    }

    /**
     * Blocking with 0 sets the status to 0. After kill and delete, only the current device is
     * left. A created key is listed after ak_demo until it is deleted.
     */
    @Test fun devicesAndDeveloperKeys() {
        login()
        val web = ok { Repository.deviceList() }.list.first { it.isCurrent == 0 }
        ok { Repository.deviceBlock(web.id, 0) }
        assertEquals(0, ok { DevRepository.deviceList() }.list.first { it.id == web.id }.status)
        ok { Repository.deviceKill(web.id) }
        ok { Repository.deviceDelete(web.id) }
        assertEquals(listOf(1), ok { Repository.deviceList() }.list.map { it.isCurrent })
        val key = ok { Repository.developerCreate() }
        assertEquals(listOf("ak_demo", key.apiKey), ok { Repository.developerInfo() }.keys.map { it.apiKey })
        ok { Repository.developerDelete(key.id) }
        assertEquals(listOf("ak_demo"), ok { Repository.developerInfo() }.keys.map { it.apiKey })
    }

    /**
     * After confirming with this phone's device id and clearing auth, the poll stores the returned
     * key pair, so userInfo answers as demo. A second poll with the same token is refused.
     */
    @Test fun qrScanConfirmPollStoresKeyPair() {
        login()
        val scan = ok { Repository.qrDeviceScan("webtoken-123", "and-other", "另一台手机") }
        ok { Repository.qrConfirm(scan.token, SessionStore.deviceId) }
        SessionStore.clearAuth()
        val r = ok { Repository.qrDevicePoll(scan.token, scan.scanSecret) }
        assertEquals("confirmed" to r.apiKey, r.status to SessionStore.apiKey)
        assertEquals("demo", ok { Repository.userInfo() }.username)
        assertEquals("二维码不存在或已过期", refused { Repository.qrDevicePoll(scan.token, scan.scanSecret) })
    }

    /**
     * The lottery starts with 3 draws, each draw leaves fewer than 3, and a fourth is refused.
     */
    @Test fun announcementsHelpRankingActivity() {
        login()
        val first = ok { Repository.announcementList() }.list.first()
        assertEquals(first.title, ok { Repository.announcementDetail(first.id) }.title)
        assertEquals("ticket", ok { Repository.getHelp() }.channels.first().action)
        assertEquals(2, ok { Repository.ranking("points") }.list.first().userId)
        assertEquals(3, ok { Repository.activityInfo() }.lottery.remain)
        repeat(3) { assertTrue(ok { Repository.activityLottery() }.remain < 3) }
        assertEquals("今日抽奖次数已用完", refused { Repository.activityLottery() })
        assertEquals(12, ok { Repository.activityQuizRank() }.list.first().score)
    }

    /**
     * Once its own device is killed, the first call is refused but the credential is kept. With
     * lastLoginAt moved 30 000 ms back, the next refusal clears it.
     */
    @Test fun revokedCredentialLogsOutAfterTheGrace() {
        login()
        val self = ok { Repository.deviceList() }.list.first { it.isCurrent == 1 }
        ok { Repository.deviceKill(self.id) }
        assertEquals("设备已被踢下线", refused { Repository.ticketList() })
        assertTrue(SessionStore.hasCredential())
        SessionStore.lastLoginAt = System.currentTimeMillis() - 30_000
        assertEquals("登录凭证已失效，请重新登录", refused { Repository.ticketList() })
        assertFalse(SessionStore.hasCredential())
    }

    /**
     * With the shield on, both repositories return the same text as Fmt.httpError(456).
     */
    @Test fun siteProtectionAnswersWithHttpErrorText() {
        login()
        server.panel.shieldOn = true
        assertEquals(Fmt.httpError(456), refused { Repository.ticketList() })
        assertEquals(Fmt.httpError(456), refused { DevRepository.userInfo() })
    }
}

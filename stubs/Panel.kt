/*
 * The stand-in panel's state and its action table (see StandIn.kt): in-memory records seeded with a
 * few per area, the actions the app calls under /index.php/app/api/<action> and /app/api/<action>,
 * each answering the envelope {code, msg, data} (code 1 = success) with data shaped to parse as both
 * the official models (ApiService) and the dev ones (DevApiService). Write actions change the state;
 * refusals (wrong password, short balance or points ...) are computed from it.
 * Seeded: login demo / demo123, key pair ak_demo / sk_demo, a web page's QR login token web-login-0001
 * (waiting for a phone to confirm it), card keys CARD-0001-AAAA ... CARD-0003-CCCC.
 */
package com.melteno.sdupan.stubs

import com.google.gson.GsonBuilder
import java.net.URLDecoder
import java.security.MessageDigest
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import okhttp3.mockwebserver.RecordedRequest

class Panel {
    class User(val id: Int, val username: String, var password: String, var nickname: String, var email: String,
               var qq: String = "", var address: String = "", var balance: Double = 0.0, var points: Int = 0,
               var level: Int = 0, var recharged: Double = 0.0, val inviter: Int = 0, var affmoney: Double = 0.0,
               var withdrawn: Double = 0.0, var quiz: Int = 0, var checkinDay: LocalDate? = null, var streak: Int = 0,
               var draws: Int = 0, var drawDay: LocalDate? = null, val regTime: String = now())
    class Key(val id: Int, val user: User, val key: String, val secret: String, val dev: Boolean,
        val created: String = now(), var dead: String? = null)
    class Device(val id: Int, val user: User, val deviceId: String, val name: String, val os: String, var key: Key?,
                 var status: Int = 1, var lastActive: String = now())
    class Product(val id: Int, val cat: Int, val name: String, val money: Double, val cycle: Int, val content: String, val space: String)
    class Host(val id: Int, var user: User, val product: Product, val hostUser: String, var password: String, var state: Int,
               val opened: LocalDate, var expire: LocalDate, val no: String = "H" + (100000 + id))
    class Ticket(val id: Int, val user: User, val title: String, val content: String, var state: Int = 1, val time: String = now())
    class Listing(val id: Int, val host: Host, val seller: User, val price: Double, val contact: String,
        var status: Int = 1, val time: String = now())
    class Msg(val id: Int, val listing: Listing, val from: User, val content: String, var read: Boolean = false, val time: String = now())
    class Domain(val id: Int, val domain: String, val price: Double, val desc: String, val seller: User, var owner: User? = null,
                 var status: Int = 1, val time: String = now())
    class ShopItem(val id: Int, val name: String, val points: Int, val value: Double, var stock: Int)
    class Card(val code: String, val money: Double, val points: Int, var usedBy: User? = null, var usedAt: String = "")
    class Rec(val id: Int, val user: User, val kind: String, val money: Double, val points: Int, val title: String,
              val no: String = "", val pay: String = "", var state: Int = 1, val time: String = now())
    class Qr(val token: String, val secret: String, val deviceId: String, val deviceName: String,
        var status: String = "scanned", var user: User? = null)
    class Refuse(val code: Int, msg: String) : Exception(msg)

    /** Site protection: while on, every request is answered HTTP 456, as the panel's firewall does. */
    @Volatile var shieldOn = false

    private var seq = 1000
    private fun next() = ++seq
    val users = mutableListOf<User>(); val keys = mutableListOf<Key>(); val devices = mutableListOf<Device>()
    val hosts = mutableListOf<Host>(); val tickets = mutableListOf<Ticket>(); val listings = mutableListOf<Listing>()
    val msgs = mutableListOf<Msg>(); val domains = mutableListOf<Domain>(); val recs = mutableListOf<Rec>()
    val qrs = mutableMapOf<String, Qr>()
    private val categories = listOf(1 to "虚拟主机", 2 to "云服务器")
    private val products = listOf(
        Product(11, 1, "入门虚拟主机", 9.9, 1, "1G 空间 · 适合个人博客", "1024"),
        Product(12, 1, "商务虚拟主机", 99.0, 12, "5G 空间 · 年付更省", "5120"),
        Product(21, 2, "云服务器 2核4G", 59.0, 1, "独立 IP · 弹性扩容", "40960"))
    private val lines = listOf(Triple(1, "香港 BGP", "10.0.1.10"), Triple(2, "上海电信", "10.0.2.10"))
    private val shop = listOf(ShopItem(1, "5 元余额", 300, 5.0, 10), ShopItem(2, "20 元余额", 1000, 20.0, 1))
    private val cards = listOf(Card("CARD-0001-AAAA", 10.0, 0), Card("CARD-0002-BBBB", 0.0, 200), Card("CARD-0003-CCCC", 50.0, 0))
    private val prizes = listOf(Triple("10 积分", "points", 10.0), Triple("谢谢参与", "none", 0.0), Triple("1 元余额", "balance", 1.0))
    private val announcements = listOf(
        Triple(1, "春节期间客服安排", "春节期间工单照常处理，紧急问题请提交工单。"),
        Triple(2, "香港线路升级完成", "香港 BGP 线路已完成升级，带宽提升至 100M。"),
        Triple(3, "积分商城上新", "积分商城新增 20 元余额兑换。"))

    init {
        val demo = User(1, "demo", "demo123", "演示用户", "demo@example.com", "10001", "上海", 100.0, 500, 1, 300.0, affmoney = 12.5, quiz = 8)
        val alice = User(2, "alice", "alice123", "Alice", "alice@example.com", balance = 200.0, points = 1200, level = 2,
            recharged = 800.0, inviter = 1, quiz = 12)
        val bob = User(3, "bob", "bob12345", "Bob", "bob@example.com", balance = 5.0, points = 50, inviter = 1, quiz = 3)
        users += listOf(demo, alice, bob)
        keys += Key(next(), demo, "ak_demo", "sk_demo", dev = true)
        devices += Device(next(), demo, "web-chrome", "Chrome · Windows", "Windows", null, lastActive = now(-86_400))
        val today = LocalDate.now()
        hosts += Host(101, demo, products[0], "demo_blog", "Pw-101-abc", 1, today.minusMonths(3), today.plusDays(20))
        hosts += Host(102, demo, products[1], "demo_shop", "Pw-102-abc", 2, today.minusMonths(10), today.plusMonths(2))
        hosts += Host(103, demo, products[2], "", "", 0, today, today.plusMonths(1))
        hosts += Host(201, alice, products[0], "alice_site", "Pw-201-abc", 1, today.minusMonths(1), today.plusMonths(5))
        tickets += Ticket(next(), demo, "网站打不开", "主机 demo_blog 访问 502", 1)
        tickets += Ticket(next(), demo, "发票申请", "请开具去年发票", 0)
        listings += Listing(next(), hosts[3], alice, 30.0, "QQ 20002")
        domains += Domain(next(), "example-shop.com", 88.0, "短域名，适合电商", alice)
        domains += Domain(next(), "demo-blog.net", 20.0, "博客域名", demo)
        recs += Rec(next(), demo, "recharge", 300.0, 0, "在线充值", "R" + next(), "支付宝")
        recs += Rec(next(), demo, "consume", 9.9, 0, "购买 入门虚拟主机", "H100101")
        recs += Rec(next(), demo, "points", 0.0, 500, "注册赠送")
        recs += Rec(next(), demo, "aff", 12.5, 0, "alice 充值返佣")
        qrs["web-login-0001"] = Qr("web-login-0001", hex(16), "web-chrome", "Chrome · Windows", "waiting")
    }

    // ---------- HTTP ----------

    private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()

    /** The stand-in's own https://127.0.0.1:<port> (set by StandIn), for the URLs it hands out. */
    @Volatile var base = ""

    fun handle(req: RecordedRequest): Pair<Int, String> = synchronized(this) {
        if (shieldOn) return 456 to """{"code":-1,"msg":"站点防护：请求过于频繁"}"""
        val path = req.requestUrl?.encodedPath.orEmpty().removePrefix("/index.php")
        val action = path.removePrefix("/app/api/").takeIf { path.startsWith("/app/api/") && "/" !in it }
        val act = actions[action] ?: return 404 to """{"code":404,"msg":"接口不存在"}"""
        val body = req.body.clone().readByteArray()
        val params = req.requestUrl!!.let { u -> u.queryParameterNames.associateWith { u.queryParameter(it).orEmpty() } } +
            if (req.getHeader("Content-Type").orEmpty().contains("urlencoded")) form(String(body)) else emptyMap()
        val call = Call(req.method.orEmpty(), params, req.getHeader("X-Signature") != null, signer(req, body))
        val env: Map<String, Any?> = try {
            when (val out = call.act()) {
                is Top -> mapOf("code" to 1, "msg" to "ok", "data" to out.data) + out.extra
                else -> mapOf("code" to 1, "msg" to "ok", "data" to out)
            }
        } catch (e: Refuse) { mapOf("code" to e.code, "msg" to e.message, "data" to null) }
        return 200 to gson.toJson(env)
    }

    /** Data plus extra top-level fields of the dev envelope (e.g. count). */
    class Top(val data: Any?, val extra: Map<String, Any?>)

    inner class Call(val method: String, val p: Map<String, String>, private val signed: Boolean, private val key: Key?) {
        val me: User get() = when {
            key == null -> if (signed) no("签名校验失败", -401) else no("登录凭证不存在，请重新登录", -401)
            key.dead != null -> no(key.dead!!, -401)
            else -> key.user
        }
        val signedBy: Key? get() = key
        fun s(n: String) = p[n].orEmpty().trim()
        fun i(n: String) = p[n]?.toIntOrNull() ?: 0
        fun d(n: String) = p[n]?.toDoubleOrNull()
    }

    private fun form(s: String) = s.split('&').filter { '=' in it }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
    }

    /**
     * The key pair whose HMAC-SHA256 signature (X-Signature over METHOD, path, sorted params with the
     * action, body SHA-256, X-Timestamp, X-Nonce) the request carries; either key scheme (the secret,
     * or HMAC(secret, key)). Params are read as ApiClient collects them: the query, then the form body,
     * which it takes as one name=value pair (its separator list is empty).
     */
    private fun signer(req: RecordedRequest, body: ByteArray): Key? {
        val sig = req.getHeader("X-Signature") ?: return null
        val url = req.requestUrl!!
        val params = LinkedHashMap<String, String>()
        url.queryParameterNames.forEach { n -> url.queryParameterValues(n).forEach { if (it != null) params[n] = it } }
        val text = String(body)
        if (req.getHeader("Content-Type").orEmpty().contains("urlencoded") && text.isNotBlank() && text.indexOf('=') > 0)
            params[URLDecoder.decode(text.substringBefore('='), "UTF-8")] = URLDecoder.decode(text.substringAfter('='), "UTF-8")
        params.remove("action")
        params["action"] = url.encodedPath.trimEnd('/').substringAfterLast('/')
        val query = params.toList().sortedWith(compareBy({ it.first }, { it.second })).joinToString("&") { "${it.first}=${it.second}" }
        val canonical = listOf(req.method.orEmpty().uppercase(), url.encodedPath, query, sha256(body),
            req.getHeader("X-Timestamp").orEmpty(), req.getHeader("X-Nonce").orEmpty()).joinToString("\n")
        return keys.firstOrNull { k -> listOf(k.secret, hmac(k.secret, k.key)).any { hmac(it, canonical) == sig } }
    }

    // ---------- shapes (one map per record, keys of both channels' models) ----------

    private val stateTexts = mapOf(0 to "待开通", 1 to "运行中", 2 to "已暂停", 3 to "已终止")
    private fun User.json() = mapOf("id" to id, "userid" to id, "username" to username, "nickname" to nickname, "name" to nickname,
        "email" to email, "qq" to qq, "address" to address, "balance" to balance, "points" to points, "membership_level" to level,
        "total_recharge" to recharged, "realname_status" to 1, "aff" to "AFF$id", "affmoney" to affmoney, "avatar" to "", "reg_time" to regTime)
    private fun Host.json() = mapOf("id" to id, "order_id" to id, "ordernumber" to no, "product_name" to product.name, "user" to hostUser,
        "host_user" to hostUser, "state" to state, "state_text" to stateTexts[state], "opened_at" to opened.toString(),
        "add_time" to opened.toString(), "expire_at" to expire.toString(), "days_left" to daysLeft(), "money" to product.money,
        "cycle" to product.cycle.toString())
    private fun Host.detail(base: String) = json() + mapOf("host_password" to password, "panel_type" to "cpanel",
        "expire_ts" to expire.toEpochDay() * 86_400, "quota" to mapOf("space" to product.space, "database" to "1",
            "traffic" to "100", "domain" to "5"),
        "connect" to mapOf("ftp_host" to "ftp.stand-in.local", "ftp_port" to "21", "db_host" to "localhost", "php" to "8.2", "ip" to lines[0].third),
        "panel" to mapOf("type" to "cpanel", "url" to "$base/panel/"))
    private fun Host.daysLeft() = (expire.toEpochDay() - LocalDate.now().toEpochDay()).toInt()
    private fun Product.json() = mapOf("id" to id, "name" to name, "money" to money, "cycle" to cycle.toString(),
        "cycle_text" to if (cycle == 12) "年付" else "月付", "renew" to money, "inventory" to "充足", "content" to content, "desc" to content,
        "spec" to mapOf("space" to space + "M", "database" to "1", "traffic" to "100G", "domain" to "5", "php" to "8.2"))
    private fun Ticket.json() = mapOf("id" to id, "title" to title, "state" to state, "state_text" to if (state == 1) "处理中" else "已关闭",
        "time" to time, "add_time" to time, "update_time" to time, "content" to listOf(mapOf("content" to content,
            "time" to time, "username" to user.username, "is_admin" to 0)))
    private fun Listing.json(me: User?) = mapOf("id" to id, "order_id" to host.id, "product_name" to host.product.name, "price" to price,
        "original_price" to host.product.money, "days_left" to host.daysLeft(), "region" to lines[0].second, "contact" to contact,
        "contact_info" to contact, "status" to status, "status_text" to listOf("已取消", "出售中", "已售出")[status], "created_at" to time,
        "host_user" to host.hostUser, "atime" to host.opened.toString(), "ztime" to host.expire.toString(), "seller_name" to seller.nickname,
        "seller_qq" to seller.qq, "is_mine" to (seller == me))
    private fun Msg.json(me: User) = mapOf("id" to id, "content" to content, "time" to time, "userid" to from.id,
        "username" to from.username, "is_self" to if (from == me) 1 else 0)
    private fun Domain.json() = mapOf("id" to id, "domain" to domain, "price" to price, "registrar" to "阿里云", "description" to desc,
        "userid" to seller.id, "status" to status, "status_text" to listOf("已下架", "出售中", "已售出")[status], "create_time" to time, "add_time" to time)
    private fun Device.json(cur: Key?) = mapOf("id" to id, "device_id" to deviceId, "device_name" to name, "os" to os, "ip" to "127.0.0.1",
        "region" to "本地", "status" to status, "status_text" to listOf("已拉黑", "正常", "已下线")[status],
            "is_current" to if (key != null && key == cur) 1 else 0,
        "last_active" to lastActive, "time" to lastActive)
    private fun Rec.json() = mapOf("id" to id, "ordernumber" to no, "type" to kind, "type_text" to title, "desc" to title, "content" to title,
        "remark" to title, "name" to title, "pay" to pay, "money" to money, "points" to points, "state" to state,
        "state_text" to if (kind == "recharge" && state == 0) "待支付" else "已完成", "time" to time)
    private fun Triple<Int, String, String>.annJson() = mapOf("id" to first, "title" to second, "content" to third,
        "create_time" to today(), "add_time" to today())
    private fun User.checkinInfo() = mapOf("points" to 10, "checked_in" to (checkinDay == LocalDate.now()), "streak_days" to streak)
    private fun page(c: Call, all: List<Any>, extra: Map<String, Any?> = emptyMap()): Map<String, Any?> {
        val page = c.i("page").coerceAtLeast(1); val limit = c.i("limit").takeIf { it > 0 } ?: 20
        return mapOf("total" to all.size, "page" to page, "limit" to limit, "list" to all.drop((page - 1) * limit).take(limit)) + extra
    }
    private fun rank(type: String): List<Map<String, Any?>> {
        val score: (User) -> Double = when (type) {
            "points" -> { u -> u.points.toDouble() }; "recharge" -> { u -> u.recharged }; "vip" -> { u -> u.level.toDouble() }
            "hosts" -> { u -> hosts.count { it.user == u }.toDouble() }; "quiz" -> { u -> u.quiz.toDouble() }
            else -> no("未知的排行类型")
        }
        return users.sortedByDescending(score).mapIndexed { n, u -> mapOf("rank" to n + 1, "userid" to u.id, "name" to u.nickname,
            "username" to u.username, "nickname" to u.nickname, "avatar" to "", "score" to score(u).toInt(), "value" to score(u),
            "unit" to when (type) { "recharge" -> "元"; "hosts" -> "台"; "vip" -> "级"; else -> "分" }) }
    }

    // ---------- rules shared by actions ----------

    private fun Call.host(): Host = hosts.firstOrNull { it.id == i("order_id") && it.user == me } ?: no("主机不存在")
    private fun User.pay(money: Double, title: String, no: String = "") {
        if (balance + 1e-9 < money) no("余额不足，请先充值")
        balance -= money; recs += Rec(next(), this, "consume", money, 0, title, no)
    }
    private fun User.gain(points: Int = 0, money: Double = 0.0, title: String) {
        this.points += points; balance += money
        recs += Rec(next(), this, if (points != 0) "points" else "income", money, points, title)
    }
    private fun Call.renew(months: Int): Map<String, Any?> {
        val h = host()
        val m = months.takeIf { it > 0 } ?: h.product.cycle
        me.pay(h.product.money * m / h.product.cycle, "续费 ${h.product.name} $m 个月", h.no)
        h.expire = maxOf(h.expire, LocalDate.now()).plusMonths(m.toLong())
        return mapOf("balance" to me.balance, "order_id" to h.id, "expire_at" to h.expire.toString())
    }
    private fun issue(u: User, dev: Boolean) = Key(next(), u, "ak_" + hex(12), "sk_" + hex(24), dev).also { keys += it }
    private fun Call.listing(): Listing = listings.firstOrNull { it.id == (p["transfer_id"] ?: p["id"])?.toIntOrNull() } ?: no("转让信息不存在")
    private fun Call.device(): Device = devices.firstOrNull { it.id == i("id") && it.user == me } ?: no("设备不存在")

    // ---------- the action table ----------

    private val actions: Map<String, Call.() -> Any?> = mapOf(
        "home" to { mapOf("site" to mapOf("name" to "示例主机", "slogan" to "稳定的虚拟主机服务", "sub" to "本地演示面板"),
            "server" to mapOf("total" to lines.size, "online" to lines.size, "cpu" to 23.5, "mem" to 41.0, "up" to 12.0, "down" to 30.0),
            "datacenters" to lines.map { mapOf("name" to it.second, "region" to it.second.take(2), "status" to "运行正常", "online" to true) },
            "hot_products" to products.map { it.json() },
            "announcements" to announcements.map { it.annJson() }) },
        "help" to { mapOf("channels" to listOf(
                mapOf("title" to "提交工单", "desc" to "工作日 2 小时内回复", "value" to "", "action" to "ticket", "icon" to "ticket"),
                mapOf("title" to "QQ 群", "desc" to "加群交流", "value" to "100200300", "action" to "copy", "icon" to "qq")),
            "faq" to listOf(mapOf("q" to "如何绑定域名？", "a" to "在控制面板的域名管理中添加。"),
                mapOf("q" to "如何续费？", "a" to "在主机详情点「续费」，从余额扣款。"))) },
        "register" to {
            when {
                s("user").length < 3 -> no("账号至少 3 位")
                s("password").length < 6 -> no("密码至少 6 位")
                p["password"] != p["repassword"] -> no("两次输入的密码不一致")
                users.any { it.username.equals(s("user"), true) } -> no("账号已存在")
            }
            val u = User(next(), s("user"), p["password"]!!, s("name").ifBlank { s("user") }, s("mail"), s("qq"), points = 100)
            users += u; recs += Rec(next(), u, "points", 0.0, 100, "注册赠送")
            mapOf("userid" to u.id, "username" to u.username)
        },
        "login" to {
            val u = users.firstOrNull { (it.username.equals(s("account"), true) || it.email.equals(s("account"),
                true)) && it.password == p["password"] }
                ?: no("账号或密码错误")
            val k = issue(u, dev = false)
            devices += Device(next(), u, "app-" + k.id, "SDUPAN App", "Android", k)
            u.json() + mapOf("api_key" to k.key, "api_secret" to k.secret, "token" to "", "user" to u.json())
        },
        "logout" to { null },
        "userinfo" to { me.json() },
        "userupdate" to {
            if (s("name").isBlank()) no("昵称不能为空")
            me.nickname = s("name"); me.qq = s("qq"); me.address = s("address"); me.json()
        },
        "console" to { val u = me; val mine = hosts.filter { it.user == u }
            u.json() + mapOf("user" to u.json(), "running_hosts" to mine.count { it.state == 1 },
                "expiring_hosts" to mine.count { it.state != 3 && it.daysLeft() <= 30 },
                    "pending_tickets" to tickets.count { it.user == u && it.state == 1 },
                "checked_in" to (u.checkinDay == LocalDate.now()), "unread_notices" to announcements.size,
                "recent_hosts" to mine.take(5).map { it.json() }, "quick_actions" to emptyList<Any>(),
                "checkin_info" to u.checkinInfo()) },
        "menucount" to { val u = me
            val unread = msgs.count { !it.read && it.from != u && (it.listing.seller == u) }
            mapOf("tickets" to tickets.count { it.user == u && it.state == 1 }, "transfer_unread" to unread, "transfers" to unread,
                "messages" to unread, "notices" to announcements.size, "announcements" to announcements.size) },
        "checkininfo" to { me.checkinInfo() + mapOf("range" to "10") },
        "checkin" to { val u = me
            if (u.checkinDay == LocalDate.now()) no("今日已签到")
            u.streak = if (u.checkinDay == LocalDate.now().minusDays(1)) u.streak + 1 else 1
            u.checkinDay = LocalDate.now(); u.gain(points = 10, title = "每日签到")
            mapOf("points" to 10, "total" to u.points) },
        "announcementlist" to { page(this, announcements.map { it.annJson() }) },
        "announcementdetail" to { announcements.firstOrNull { it.first == i("id") }?.annJson() ?: no("公告不存在") },
        "productlist" to { mapOf("categories" to categories.map { (id, name) ->
            mapOf("id" to id, "name" to name, "products" to products.filter { it.cat == id }.map { it.json() }) }) },
        "productdetail" to { val pr = products.firstOrNull { it.id == i("id") } ?: no("产品不存在")
            mapOf("product" to pr.json(), "servers" to lines.map { mapOf("id" to it.first, "name" to it.second, "ip" to it.third) },
                "docker" to mapOf("enabled" to true, "fee" to 5.0)) },
        "ordercreate" to { val u = me
            val pr = products.firstOrNull { it.id == i("cart_id") } ?: no("产品不存在")
            if (lines.none { it.first == i("server_id") }) no("请选择服务器线路")
            if (!s("host_user").matches(Regex("[a-z][a-z0-9_]{3,15}"))) no("主机账号需 4-16 位小写字母、数字或下划线，以字母开头")
            if (hosts.any { it.hostUser == s("host_user") }) no("主机账号已存在")
            if (s("host_password").length < 6) no("主机密码至少 6 位")
            val months = s("cycle").toIntOrNull()?.coerceAtLeast(1) ?: pr.cycle
            val h = Host(next(), u, pr, s("host_user"), s("host_password"), 1, LocalDate.now(), LocalDate.now().plusMonths(months.toLong()))
            u.pay(pr.money * months / pr.cycle + if (i("docker") == 1) 5.0 else 0.0, "购买 ${pr.name}", h.no)
            hosts += h; mapOf("balance" to u.balance, "id" to h.id, "order_id" to h.id)
        },
        "orderlist" to { val u = me
            page(this, hosts.filter { it.user == u && (s("state").isBlank() || it.state.toString() == s("state")) }.map { it.json() }) },
        "orderrenew" to { renew(i("time")) },
        "hostconsume" to { renew(0) },
        "hostrenew" to { if (method == "POST") renew(i("time")) else host().let { mapOf("order_id" to it.id, "product_name" to it.product.name,
            "money" to it.product.money, "cycle" to it.product.cycle.toString(), "renew_price" to it.product.money) } },
        "hostlist" to { val u = me; hosts.filter { it.user == u }.map { it.json() } },
        "hostdetail" to { host().detail(base) },
        "hoststatus" to { host().detail(base) },
        "hostpanel" to { val h = host()
            when (h.state) { 0 -> no("主机尚未开通"); 3 -> no("主机已终止") }
            mapOf("panel_type" to "cpanel", "login_url" to "$base/panel/login", "method" to "POST",
                "fields" to mapOf("username" to h.hostUser, "password" to h.password)) },
        "hostreset" to { val h = host()
            if (h.state == 0 || h.state == 3) no("主机当前状态不能重置密码")
            val pw = s("password").ifBlank { "Pw-" + hex(8) }
            if (pw.length < 6) no("密码至少 6 位")
            h.password = pw; mapOf("order_id" to h.id, "password" to pw) },
        "hostsuspend" to { val h = host(); if (h.state != 1) no("主机未在运行，不能暂停"); h.state = 2; null },
        "hostunsuspend" to { val h = host(); if (h.state != 2) no("主机未暂停"); h.state = 1; null },
        "consumerecord" to { val u = me; page(this, recs.filter { it.user == u && it.kind == "consume" }.reversed().map { it.json() }) },
        "rechargerecord" to { val u = me
            page(this, recs.filter { it.user == u && it.kind == "recharge" }.reversed().map { it.json() },
                mapOf("total_recharge" to u.recharged, "balance" to u.balance)) },
        "transactionlist" to { val u = me; page(this, recs.filter { it.user == u && it.money != 0.0 }.reversed().map { it.json() }) },
        "payways" to { page(this, listOf(mapOf("id" to 1, "name" to "支付宝"), mapOf("id" to 2, "name" to "微信支付")), mapOf("balance" to me.balance)) },
        "paycreate" to { val u = me
            val money = d("money") ?: 0.0
            if (money < 1) no("充值金额不能低于 1 元")
            if (p["payid"] != null && i("payid") !in 1..2) no("支付方式不存在")
            val r = Rec(next(), u, "recharge", money, 0, "在线充值", "R" + next(), if (i("payid") == 2) "微信支付" else "支付宝", state = 0)
            recs += r
            mapOf("pay_url" to "$base/pay/${r.no}", "pay_order_id" to r.id.toString(), "ordernumber" to r.no, "money" to money,
                "qr_code" to "", "type" to r.pay, "id" to r.id) },
        "paystatus" to { val u = me
            val r = recs.firstOrNull { it.user == u && it.kind == "recharge" && (it.id == i("pay_id") || it.no == s("ordernumber")) } ?: no("订单不存在")
            mapOf("state" to r.state.toString(), "state_text" to if (r.state == 1) "已支付" else "待支付", "paid" to (r.state == 1), "paid_time" to "") },
        "pointsshop" to { mapOf("points" to me.points, "products" to shop.map { mapOf("id" to it.id, "name" to it.name, "type" to "balance",
            "points" to it.points, "value" to it.value, "stock" to it.stock, "description" to "兑换后直接到账", "image" to "") }) },
        "pointsexchange" to { val u = me
            val item = shop.firstOrNull { it.id == i("product_id") } ?: no("商品不存在")
            if (item.stock <= 0) no("商品已兑完")
            if (u.points < item.points) no("积分不足")
            item.stock--; u.gain(points = -item.points, title = "兑换 ${item.name}"); u.gain(money = item.value, title = "兑换 ${item.name}")
            mapOf("points" to u.points, "balance" to u.balance) },
        "pointslog" to { val u = me; page(this, recs.filter { it.user == u && it.points != 0 }.reversed().map { it.json() }) },
        "cdkeyuse" to { val u = me
            val c = cards.firstOrNull { it.code.equals(s("cdkey"), true) } ?: no("卡密不存在")
            if (c.usedBy != null) no("该卡密已被使用")
            c.usedBy = u; c.usedAt = now(); u.gain(c.points, c.money, "卡密 ${c.code}")
            mapOf("points" to u.points, "balance" to u.balance) },
        "cdkeylog" to { val u = me
            mapOf("list" to cards.filter { it.usedBy == u }.mapIndexed { n, c -> mapOf("id" to n + 1, "points" to c.points, "money" to c.money,
                "time" to c.usedAt, "state_text" to "成功") }) },
        "affinfo" to { val u = me
            mapOf("aff_code" to "AFF${u.id}", "aff_url" to "$base/register?aff=AFF${u.id}", "affmoney" to u.affmoney,
                "affwithdrawal" to u.withdrawn, "invite_count" to users.count { it.inviter == u.id }, "enabled" to 1) },
        "afflist" to { val u = me
            page(this, users.filter { it.inviter == u.id }.map { it.json() + mapOf("money" to it.recharged * 0.05, "type_text" to "邀请注册",
                "time" to it.regTime, "remark" to it.username) }) },
        "affwithdraw" to { val u = me
            val money = d("money") ?: u.affmoney
            if (money < 1) no("提现金额不能低于 1 元")
            if (money > u.affmoney + 1e-9) no("可提现余额不足")
            u.affmoney -= money; u.withdrawn += money; recs += Rec(next(), u, "aff", -money, 0, "推广提现 ${s("account")}".trim()); null },
        "transfermarket" to { val u = signedBy?.user; page(this, listings.filter { it.status == 1 }.map { it.json(u) }) },
        "transferlist" to { val u = me; val mine = listings.filter { it.seller == u }.map { it.json(u) }
            mapOf("list" to mine, "my_transfers" to mine, "sellable_orders" to hosts.filter { h -> h.user == u && h.state == 1 &&
                listings.none { it.host == h && it.status == 1 } }.map { mapOf("id" to it.id,
                    "product_name" to it.product.name, "expire_at" to it.expire.toString()) }) },
        "transferdetail" to { listing().json(signedBy?.user) },
        "transferpublish" to { val u = me; val h = host()
            if (h.state != 1) no("只有运行中的主机可以转让")
            if (listings.any { it.host == h && it.status == 1 }) no("该主机已在出售中")
            val price = d("price") ?: 0.0
            if (price <= 0) no("请填写正确的价格")
            val l = Listing(next(), h, u, price, s("contact").ifBlank { s("contact_info") }); listings += l
            mapOf("id" to l.id) },
        "transferbuy" to { val u = me; val l = listing()
            if (l.status != 1) no("该主机已下架或已售出")
            if (l.seller == u) no("不能购买自己发布的主机")
            u.pay(l.price, "购买转让主机 ${l.host.hostUser}", l.host.no)
            l.seller.gain(money = l.price, title = "转让主机 ${l.host.hostUser}")
            l.status = 2; l.host.user = u; if (s("password").length >= 6) l.host.password = s("password")
            mapOf("balance" to u.balance, "id" to l.host.id) },
        "transfercancel" to { val u = me; val l = listing()
            if (l.seller != u) no("只能取消自己发布的转让")
            if (l.status != 1) no("该转让已结束")
            l.status = 0; null },
        "transfermsgs" to { val u = me; val l = listing()
            val list = msgs.filter { it.listing == l && it.id > i("last_id") }.onEach { if (it.from != u) it.read = true }
            page(this, list.map { it.json(u) }) },
        "transfersendmsg" to { val u = me; val l = listing()
            if (s("content").isBlank()) no("消息不能为空")
            msgs += Msg(next(), l, u, s("content")); null },
        "transferunread" to { val u = me; val n = msgs.count { !it.read && it.from != u && it.listing.seller == u }
            Top(mapOf("count" to n), mapOf("count" to n)) },
        "domainlist" to { page(this, domains.filter { it.status == 1 && s("keyword") in it.domain }.map { it.json() }) },
        "domainmine" to { val u = me; page(this, domains.filter { it.seller == u || it.owner == u }.map { it.json() }) },
        "domainadd" to { val u = me
            if (!s("domain").matches(Regex("[a-z0-9-]+(\\.[a-z0-9-]+)+"))) no("域名格式不正确")
            if (domains.any { it.domain == s("domain") && it.status == 1 }) no("该域名已在出售中")
            if ((d("price") ?: 0.0) <= 0) no("请填写正确的价格")
            val dm = Domain(next(), s("domain"), d("price")!!, s("description"), u); domains += dm
            mapOf("id" to dm.id) },
        "domainbuy" to { val u = me
            val dm = domains.firstOrNull { it.id == i("id") && it.status == 1 } ?: no("域名不存在或已售出")
            if (dm.seller == u) no("不能购买自己出售的域名")
            u.pay(dm.price, "购买域名 ${dm.domain}"); dm.seller.gain(money = dm.price, title = "出售域名 ${dm.domain}")
            dm.status = 2; dm.owner = u; null },
        "domaindel" to { val u = me
            val dm = domains.firstOrNull { it.id == i("id") && it.seller == u } ?: no("域名不存在")
            if (dm.status != 1) no("该域名已售出，不能下架")
            dm.status = 0; null },
        "ticketlist" to { val u = me; page(this, tickets.filter { it.user == u }.reversed().map { it.json() }) },
        "ticketsubmit" to {
            if (s("title").isBlank() || s("content").isBlank()) no("标题和内容不能为空")
            val t = Ticket(next(), me, s("title"), s("content")); tickets += t; mapOf("id" to t.id) },
        "developerinfo" to { val u = me
            mapOf("keys" to keys.filter { it.user == u && it.dev && it.dead == null }.map { mapOf("id" to it.id, "name" to "密钥 ${it.id}",
                "api_key" to it.key, "status" to 1, "created_at" to it.created) },
                "docs" to listOf(mapOf("method" to "GET", "path" to "userinfo", "desc" to "用户信息"), mapOf("method" to "GET",
                    "path" to "hostlist", "desc" to "主机列表")),
                "base" to "$base/app/api/") },
        "developercreate" to { val k = issue(me, dev = true)
            mapOf("id" to k.id, "name" to "密钥 ${k.id}", "api_key" to k.key, "api_secret" to k.secret, "status" to 1, "created_at" to k.created) },
        "developerdelete" to { val u = me
            val k = keys.firstOrNull { it.id == i("id") && it.user == u && it.dev && it.dead == null } ?: no("密钥不存在")
            k.dead = "登录凭证已失效"; null },
        "devicelist" to { val u = me; page(this, devices.filter { it.user == u }.map { it.json(signedBy) }) },
        "deviceblock" to { val dv = device()
            dv.status = if (i("status") == 0) 0 else 1; dv.key?.dead = if (dv.status == 0) "设备已被拉黑" else null; null },
        "devicekill" to { val dv = device(); dv.status = 2; dv.key?.dead = "设备已被踢下线"; null },
        "devicedelete" to { val dv = device(); devices -= dv; dv.key?.dead = "登录凭证不存在"; null },
        "qrdevice" to {
            when (s("act")) {
                "scan" -> {
                    if (s("token").length < 6) no("二维码不存在或已过期")
                    val q = Qr(s("token"), hex(16), s("device_id"), s("device_name")); qrs[q.token] = q
                    mapOf("token" to q.token, "scan_secret" to q.secret, "device_id" to q.deviceId)
                }
                "poll" -> {
                    val q = qrs[s("token")]?.takeIf { it.secret == s("scan_secret") } ?: no("二维码不存在或已过期")
                    val u = q.user
                    if (q.status != "confirmed" || u == null) mapOf("status" to q.status)
                    else {
                        qrs -= q.token
                        val k = issue(u, dev = false)
                        devices += Device(next(), u, q.deviceId, q.deviceName, "Android", k)
                        u.json() + mapOf("status" to "confirmed", "api_key" to k.key, "api_secret" to k.secret, "permanent" to true)
                    }
                }
                else -> no("未知操作")
            }
        },
        "qrconfirm" to { val q = qrs[s("token")] ?: no("二维码不存在或已过期")
            q.user = me; q.status = "confirmed"; null },
        "ranking" to { mapOf("type" to s("type"), "list" to rank(s("type"))) },
        "activityinfo" to { val u = me
            mapOf("lottery" to mapOf("enabled" to true, "need_realname" to false, "daily_times" to 3, "today_draws" to u.todayDraws(),
                "remain" to 3 - u.todayDraws(), "notice" to "每天 3 次抽奖机会",
                "prizes" to prizes.mapIndexed { n, pr -> mapOf("id" to n + 1, "name" to pr.first, "type" to pr.second,
                    "icon" to "", "stock" to -1) }),
                "quiz" to mapOf("list" to listOf(mapOf("id" to 1, "name" to "主机基础知识", "question_count" to 10, "pass_count" to 6,
                    "prize_points" to 20, "daily_limit" to 1, "my_passed" to u.quiz, "my_total" to u.quiz + 2, "my_rate" to 100.0 * u.quiz / (u.quiz + 2)))),
                "rank" to rank("points")) },
        "activitylottery" to { val u = me
            if (u.todayDraws() >= 3) no("今日抽奖次数已用完")
            val pr = prizes[(u.draws + u.id) % prizes.size]
            u.draws = u.todayDraws() + 1; u.drawDay = LocalDate.now()
            when (pr.second) { "points" -> u.gain(points = pr.third.toInt(),
                title = "抽奖 ${pr.first}"); "balance" -> u.gain(money = pr.third, title = "抽奖 ${pr.first}") }
            mapOf("name" to pr.first, "type" to pr.second, "points" to if (pr.second == "points") pr.third.toInt() else 0,
                "balance" to if (pr.second == "balance") pr.third else 0.0, "remain" to 3 - u.draws) },
        "activityquizrank" to { me; page(this, rank("quiz"), mapOf("type" to "quiz")) },
    )

    private fun User.todayDraws() = if (drawDay == LocalDate.now()) draws else 0

    companion object {
        private val FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
        fun now(shiftSeconds: Long = 0): String = LocalDateTime.now().plusSeconds(shiftSeconds).format(FMT)
        fun today(): String = LocalDate.now().toString()
        fun no(msg: String, code: Int = 0): Nothing = throw Refuse(code, msg)
        private fun hex(n: Int) = UUID.randomUUID().toString().replace("-", "").take(n)
        private fun sha256(b: ByteArray) = MessageDigest.getInstance("SHA-256").digest(b).joinToString("") { "%02x".format(it) }
        private fun hmac(key: String, data: String): String = Mac.getInstance("HmacSHA256").run {
            init(SecretKeySpec(key.toByteArray(), "HmacSHA256")); doFinal(data.toByteArray()).joinToString("") { "%02x".format(it) }
        }
    }
}

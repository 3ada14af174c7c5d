/*
 * Constant strings name navigation destinations. Those with {name} segments are templates, and
 * each is paired with a function that fills the slots with real values. The caller gets the
 * concrete path to navigate to, and it matches the template.
 */
package com.melteno.sdupan.ui.nav

import android.net.Uri

object Routes {
    const val LOGIN = "login"
    const val REGISTER = "register"
    const val ACCOUNT = "account"
    const val SCAN = "scan"              // 扫一扫
    const val DOMAIN = "domain"
    const val AFF = "aff"
    const val HELP = "help"
    const val ANNOUNCEMENT = "announcement/{id}" // 公告详情
    /**
     * For example, announcement(3) yields "announcement/3", which fills the {id} slot of
     * ANNOUNCEMENT.
     */
    fun announcement(id: Int) = "announcement/$id"
    const val CONSOLE = "console"
    const val ORDERS = "orders"          // 我的订单
    const val HOST_LIST = "host_list"    // 主机列表
    const val HOST_DETAIL = "host_detail/{orderId}"
    fun hostDetail(orderId: Int) = "host_detail/$orderId"
    const val PRODUCTS = "products"
    const val CDKEY = "cdkey"          // 卡密充值
    const val BUY = "buy/{cartId}"     // 下单购买
    fun buy(cartId: Int) = "buy/$cartId"
    const val ACTIVITY = "activity"    // 我的活动
    const val CONSUME_RECORD = "consume_record" // 消费记录
    const val RANKING = "ranking/{type}"
    fun ranking(type: String) = "ranking/$type"
    const val TICKET = "ticket"
    const val TRANSFER = "transfer"
    const val ROOT = "root"
    const val DEVICES = "devices"
    const val RECHARGE_RECORD = "recharge_record"
    const val POINTS = "points"
    const val THEME_SETTING = "theme_setting"
    // 开发者中心
    const val DEVELOPER = "developer"
    const val DEV_HUB = "dev_hub"
    const val DEV_ACCOUNT = "dev_account"
    const val DEV_TRANSFER = "dev_transfer"
    const val DEV_TRANSFER_DETAIL = "dev_transfer_detail/{id}"
    fun devTransferDetail(id: Int) = "dev_transfer_detail/$id"
    const val DEV_TICKET = "dev_ticket"
    const val DEV_TICKET_DETAIL = "dev_ticket_detail/{id}"
    fun devTicketDetail(id: Int) = "dev_ticket_detail/$id"
    const val DEV_HOST = "dev_host"
    const val DEV_HOST_DETAIL = "dev_host_detail/{orderId}"
    fun devHostDetail(orderId: Int) = "dev_host_detail/$orderId"
    /**
     * The url travels as a path segment, while post and title are query arguments.
     */
    const val WEB = "web/{url}?post={post}&title={title}"
    fun web(url: String, post: String = "", title: String = "控制面板") =
        "web/${Uri.encode(url)}?post=${Uri.encode(post)}&title=${Uri.encode(title)}"
}

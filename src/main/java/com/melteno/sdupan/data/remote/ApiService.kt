package com.melteno.sdupan.data.remote

import com.melteno.sdupan.data.model.ActivityData
import com.melteno.sdupan.data.model.AffInfo
import com.melteno.sdupan.data.model.AffListData
import com.melteno.sdupan.data.model.AnnouncementDetail
import com.melteno.sdupan.data.model.AnnouncementListData
import com.melteno.sdupan.data.model.CdkeyLogData
import com.melteno.sdupan.data.model.CheckinInfo
import com.melteno.sdupan.data.model.ConfigData
import com.melteno.sdupan.data.model.ConsoleData
import com.melteno.sdupan.data.model.ConsumeListData
import com.melteno.sdupan.data.model.DataCenter
import com.melteno.sdupan.data.model.DevKey
import com.melteno.sdupan.data.model.DeveloperData
import com.melteno.sdupan.data.model.DomainListData
import com.melteno.sdupan.data.model.HelpData
import com.melteno.sdupan.data.model.HomeData
import com.melteno.sdupan.data.model.HostDetail
import com.melteno.sdupan.data.model.HostItem
import com.melteno.sdupan.data.model.HostListData
import com.melteno.sdupan.data.model.LoginData
import com.melteno.sdupan.data.model.LotteryResult
import com.melteno.sdupan.data.model.MenuCount
import com.melteno.sdupan.data.model.OrderListData
import com.melteno.sdupan.data.model.PanelLogin
import com.melteno.sdupan.data.model.PayWaysData
import com.melteno.sdupan.data.model.PointsLogData
import com.melteno.sdupan.data.model.PointsShopData
import com.melteno.sdupan.data.model.ProductDetailData
import com.melteno.sdupan.data.model.ProductListData
import com.melteno.sdupan.data.model.RankListData
import com.melteno.sdupan.data.model.RechargeListData
import com.melteno.sdupan.data.model.ServerListData
import com.melteno.sdupan.data.model.SimpleData
import com.melteno.sdupan.data.model.TicketListData
import com.melteno.sdupan.data.model.TransferItem
import com.melteno.sdupan.data.model.TransferListData
import com.melteno.sdupan.data.model.UserInfo

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * API接口定义
 * 接口路径前缀: app/api/
 */
interface ApiService {

    // 获取网站配置
    @GET("app/api/config")
    suspend fun getConfig(): ApiResponse<ConfigData>

    // 获取网站介绍信息
    @GET("app/api/getstarted")
    suspend fun getStarted(): ApiResponse<StartedData>

    // 获取帮助文档列表
    @GET("app/api/help")
    suspend fun getHelp(): ApiResponse<HelpData>

    // 获取首页信息
    @GET("app/api/home")
    suspend fun getHome(): ApiResponse<HomeData>

    // 用户登录
    @FormUrlEncoded
    @POST("app/api/login")
    suspend fun login(
        @Field("account") account: String,
        @Field("password") password: String,
    ): ApiResponse<LoginData>

    // 用户注册
    @FormUrlEncoded
    @POST("app/api/register")
    suspend fun register(
        @Field("name") name: String,
        @Field("user") user: String,
        @Field("password") password: String,
        @Field("repassword") repassword: String,
        @Field("qq") qq: String,
        @Field("mail") mail: String,
    ): ApiResponse<RegisterData>

    // 退出登录
    @POST("app/api/logout")
    suspend fun logout(): ApiResponse<Any>

    // 获取用户信息
    @GET("app/api/userinfo")
    suspend fun userInfo(): ApiResponse<UserInfo>

    // 更新用户信息(名称、QQ、地址)
    @FormUrlEncoded
    @POST("app/api/userupdate")
    suspend fun userUpdate(
        @Field("name") name: String,
        @Field("qq") qq: String,
        @Field("address") address: String,
    ): ApiResponse<UserInfo>

    // 获取设备列表
    @GET("app/api/devicelist")
    suspend fun deviceList(): ApiResponse<SimpleListWrapper<DeviceItem>>

    // 踢掉指定设备会话
    @FormUrlEncoded
    @POST("app/api/devicekill")
    suspend fun deviceKill(
        @Field("id") id: Int,
    ): ApiResponse<Any>

    // 拉黑/解封设备
    @FormUrlEncoded
    @POST("app/api/deviceblock")
    suspend fun deviceBlock(
        @Field("id") id: Int,
        @Field("status") status: Int,
    ): ApiResponse<Any>

    // 删除设备记录
    @FormUrlEncoded
    @POST("app/api/devicedelete")
    suspend fun deviceDelete(
        @Field("id") id: Int,
    ): ApiResponse<Any>

    // 二维码扫码登录 - 扫描
    @FormUrlEncoded
    @POST("app/api/qrdevice")
    suspend fun qrDeviceScan(
        @Field("act") act: String,
        @Field("token") token: String,
        @Field("device_id") deviceId: String,
        @Field("device_name") deviceName: String,
    ): ApiResponse<QrScanData>

    // 二维码扫码登录 - 轮询状态
    @FormUrlEncoded
    @POST("app/api/qrdevice")
    suspend fun qrDevicePoll(
        @Field("act") act: String,
        @Field("token") token: String,
        @Field("scan_secret") scanSecret: String,
    ): ApiResponse<QrStatusData>

    // 二维码扫码登录 - 确认
    @FormUrlEncoded
    @POST("app/api/qrconfirm")
    suspend fun qrConfirm(
        @Field("token") token: String,
        @Field("device_id") deviceId: String,
    ): ApiResponse<Any>

    // 获取工单列表
    @GET("app/api/ticketlist")
    suspend fun ticketList(): ApiResponse<TicketListData>

    // 提交新工单
    @FormUrlEncoded
    @POST("app/api/ticketsubmit")
    suspend fun ticketSubmit(
        @Field("title") title: String,
        @Field("content") content: String,
    ): ApiResponse<SimpleData>

    // 获取通知公告列表
    @GET("app/api/announcementlist")
    suspend fun announcementList(
        @Query("page") page: Int = 1,
        @Query("limit") limit: Int = 20,
    ): ApiResponse<AnnouncementListData>

    // 获取通知公告详情
    @GET("app/api/announcementdetail")
    suspend fun announcementDetail(
        @Query("id") id: Int,
    ): ApiResponse<AnnouncementDetail>

    // 获取产品列表
    @GET("app/api/productlist")
    suspend fun productList(): ApiResponse<ProductListData>

    // 获取产品详情
    @GET("app/api/productdetail")
    suspend fun productDetail(
        @Query("id") id: Int,
    ): ApiResponse<ProductDetailData>

    // 获取数据中心列表
    @GET("app/api/datacenter")
    suspend fun getDatacenters(): ApiResponse<SimpleListWrapper<DataCenter>>

    // 获取服务器列表
    @GET("app/api/serverlist")
    suspend fun serverList(): ApiResponse<ServerListData>

    // 获取服务器状态
    @GET("app/api/serverstatus")
    suspend fun getServerStatus(
        @Query("force") force: Int = 0,
    ): ApiResponse<ServerStatusData>

    // 获取购物车列表
    @GET("app/api/cartlist")
    suspend fun cartList(): ApiResponse<CartListData>

    // 添加产品到购物车
    @FormUrlEncoded
    @POST("app/api/cartadd")
    suspend fun cartAdd(
        @Field("cart_id") cartId: Int,
        @Field("server_id") serverId: Int,
    ): ApiResponse<SimpleData>

    // 删除购物车项
    @FormUrlEncoded
    @POST("app/api/cartdelete")
    suspend fun cartDelete(
        @Field("id") id: Int,
    ): ApiResponse<Any>

    // 购物车结算
    @POST("app/api/cartcheckout")
    suspend fun cartCheckout(): ApiResponse<SimpleData>

    // 获取主机列表：官方通道的主机即订单（HostListData 与订单列表同形）；
    // hostlist 是开发通道的动作，同一 URL 的回退会被 ApiGuard 的 4 秒冷却拦下
    @GET("app/api/orderlist")
    suspend fun hostList(): ApiResponse<HostListData>

    // 获取订单列表(分页)
    @GET("app/api/orderlist")
    suspend fun orderList(
        @Query("page") page: Int = 1,
        @Query("limit") limit: Int = 20,
        @Query("state") state: String = "",
    ): ApiResponse<OrderListData>

    // 获取订单详情
    @GET("app/api/orderdetail")
    suspend fun orderDetail(
        @Query("id") id: Int,
    ): ApiResponse<HostItem>

    // 创建订单
    @FormUrlEncoded
    @POST("app/api/ordercreate")
    suspend fun orderCreate(
        @Field("cart_id") cartId: Int,
        @Field("server_id") serverId: Int,
        @Field("cycle") cycle: String,
        @Field("host_user") hostUser: String,
        @Field("host_password") hostPassword: String,
        @Field("docker") docker: Int,
    ): ApiResponse<OrderCreateData>

    // 续费云主机订单
    @FormUrlEncoded
    @POST("app/api/orderrenew")
    suspend fun orderRenew(
        @Field("order_id") orderId: Int,
    ): ApiResponse<SimpleData>

    // 续费云主机
    @FormUrlEncoded
    @POST("app/api/hostconsume")
    suspend fun hostRenew(
        @Field("order_id") orderId: Int,
    ): ApiResponse<SimpleData>

    // 获取续费价格信息
    @GET("app/api/hostrenew")
    suspend fun hostRenewQuote(
        @Query("order_id") orderId: Int,
    ): ApiResponse<RenewQuote>

    // 云主机详情
    @GET("app/api/hostdetail")
    suspend fun hostDetail(
        @Query("order_id") orderId: Int,
    ): ApiResponse<HostDetail>

    // 重置云主机密码
    @FormUrlEncoded
    @POST("app/api/hostreset")
    suspend fun hostReset(
        @Field("order_id") orderId: Int,
        @Field("password") password: String = "",
    ): ApiResponse<PasswordData>

    // 暂停云主机
    @FormUrlEncoded
    @POST("app/api/hostsuspend")
    suspend fun hostSuspend(
        @Field("order_id") orderId: Int,
    ): ApiResponse<Any>

    // 恢复云主机
    @FormUrlEncoded
    @POST("app/api/hostunsuspend")
    suspend fun hostUnsuspend(
        @Field("order_id") orderId: Int,
    ): ApiResponse<Any>

    // 获取云主机状态
    @GET("app/api/hoststatus")
    suspend fun hostStatus(
        @Query("order_id") orderId: Int,
    ): ApiResponse<HostStatusData>

    // 获取面板登录信息
    @GET("app/api/hostpanel")
    suspend fun hostPanel(
        @Query("order_id") orderId: Int,
    ): ApiResponse<PanelLogin>

    // 获取账户消费记录(分页)
    @GET("app/api/consumerecord")
    suspend fun consumeRecord(
        @Query("page") page: Int = 1,
        @Query("limit") limit: Int = 20,
    ): ApiResponse<ConsumeListData>

    // 获取充值记录(分页)
    @GET("app/api/rechargerecord")
    suspend fun rechargeRecord(
        @Query("page") page: Int = 1,
        @Query("limit") limit: Int = 20,
    ): ApiResponse<RechargeListData>

    // 获取积分兑换商品列表
    @GET("app/api/pointsshop")
    suspend fun pointsShop(): ApiResponse<PointsShopData>

    // 积分兑换商品
    @FormUrlEncoded
    @POST("app/api/pointsexchange")
    suspend fun pointsExchange(
        @Field("product_id") productId: Int,
    ): ApiResponse<SimpleData>

    // 获取积分记录
    @GET("app/api/pointslog")
    suspend fun pointsLog(): ApiResponse<PointsLogData>

    // 兑换充值码
    @FormUrlEncoded
    @POST("app/api/cdkeyuse")
    suspend fun cdkeyUse(
        @Field("cdkey") cdkey: String,
    ): ApiResponse<SimpleData>

    // 获取充值码使用记录
    @GET("app/api/cdkeylog")
    suspend fun cdkeyLog(): ApiResponse<CdkeyLogData>

    // 获取可用充值方式
    @GET("app/api/payways")
    suspend fun payWays(): ApiResponse<PayWaysData>

    // 创建充值订单
    @FormUrlEncoded
    @POST("app/api/paycreate")
    suspend fun payCreate(
        @Field("money") money: Double,
    ): ApiResponse<PayCreateData>

    // 查询充值订单状态
    @GET("app/api/paystatus")
    suspend fun payStatus(
        @Query("pay_id") payId: Int,
    ): ApiResponse<PayStatusData>

    // 获取开发者信息
    @GET("app/api/developerinfo")
    suspend fun developerInfo(): ApiResponse<DeveloperData>

    // 创建开发者密钥
    @POST("app/api/developercreate")
    suspend fun developerCreate(): ApiResponse<DevKey>

    // 删除开发者密钥
    @FormUrlEncoded
    @POST("app/api/developerdelete")
    suspend fun developerDelete(
        @Field("id") id: Int,
    ): ApiResponse<Any>

    // 获取排行榜
    @GET("app/api/ranking")
    suspend fun ranking(
        @Query("type") type: String,
    ): ApiResponse<RankListData>

    // 获取菜单数量
    @GET("app/api/menucount")
    suspend fun menuCount(): ApiResponse<MenuCount>

    // 获取控制台信息
    @GET("app/api/console")
    suspend fun console(): ApiResponse<ConsoleData>

    // 获取签到信息
    @GET("app/api/checkininfo")
    suspend fun checkinInfo(): ApiResponse<CheckinInfo>

    // 执行签到
    @POST("app/api/checkin")
    suspend fun checkin(): ApiResponse<CheckinResult>

    // 获取域名列表
    @GET("app/api/domainlist")
    suspend fun domainList(
        @Query("keyword") keyword: String = "",
    ): ApiResponse<DomainListData>

    // 获取我的域名列表
    @GET("app/api/domainmine")
    suspend fun domainMine(): ApiResponse<DomainListData>

    // 添加域名
    @FormUrlEncoded
    @POST("app/api/domainadd")
    suspend fun domainAdd(
        @Field("domain") domain: String,
        @Field("price") price: Double,
        @Field("description") description: String,
    ): ApiResponse<SimpleData>

    // 删除域名
    @FormUrlEncoded
    @POST("app/api/domaindel")
    suspend fun domainDel(
        @Field("id") id: Int,
    ): ApiResponse<Any>

    // 购买域名
    @FormUrlEncoded
    @POST("app/api/domainbuy")
    suspend fun domainBuy(
        @Field("id") id: Int,
    ): ApiResponse<Any>

    // 获取域名解析记录
    @GET("app/api/domainrecords")
    suspend fun domainRecords(
        @Query("domain") domain: String,
    ): ApiResponse<SimpleListWrapper<DomainRecordItem>>

    // 添加域名解析记录
    @FormUrlEncoded
    @POST("app/api/domainrecordadd")
    suspend fun domainRecordAdd(
        @Field("domain") domain: String,
        @Field("name") name: String,
        @Field("type") type: String,
        @Field("value") value: String,
    ): ApiResponse<Any>

    // 删除域名解析记录
    @FormUrlEncoded
    @POST("app/api/domainrecorddel")
    suspend fun domainRecordDel(
        @Field("id") id: Int,
    ): ApiResponse<Any>

    // 获取活动信息
    @GET("app/api/activityinfo")
    suspend fun activityInfo(): ApiResponse<ActivityData>

    // 参与抽奖活动
    @POST("app/api/activitylottery")
    suspend fun activityLottery(): ApiResponse<LotteryResult>

    // 获取答题排行榜
    @GET("app/api/activityquizrank")
    suspend fun activityQuizRank(): ApiResponse<RankListData>

    // 获取推广信息
    @GET("app/api/affinfo")
    suspend fun affInfo(): ApiResponse<AffInfo>

    // 获取推广列表
    @GET("app/api/afflist")
    suspend fun affList(): ApiResponse<AffListData>

    // 推广提现
    @FormUrlEncoded
    @POST("app/api/affwithdraw")
    suspend fun affWithdraw(
        @Field("money") money: Double,
        @Field("account") account: String,
    ): ApiResponse<Any>

    // 获取交易市场列表
    @GET("app/api/transfermarket")
    suspend fun transferMarket(): ApiResponse<TransferListData>

    // 获取转让详情
    @GET("app/api/transferdetail")
    suspend fun transferDetail(
        @Query("id") id: Int,
    ): ApiResponse<TransferItem>

    // 购买转让
    @FormUrlEncoded
    @POST("app/api/transferbuy")
    suspend fun transferBuy(
        @Field("id") id: Int,
    ): ApiResponse<SimpleData>

    // 获取我的转让列表
    @GET("app/api/transferlist")
    suspend fun transferList(): ApiResponse<TransferListData>

    // 发布主机转让
    @FormUrlEncoded
    @POST("app/api/transferpublish")
    suspend fun transferPublish(
        @Field("order_id") orderId: Int,
        @Field("price") price: Double,
        @Field("contact") contact: String,
    ): ApiResponse<SimpleData>

    // 取消主机转让
    @FormUrlEncoded
    @POST("app/api/transfercancel")
    suspend fun transferCancel(
        @Field("id") id: Int,
    ): ApiResponse<Any>

    // 获取转让聊天消息
    @GET("app/api/transfermsgs")
    suspend fun transferMsgs(
        @Query("transfer_id") transferId: Int,
        @Query("last_id") lastId: Int = 0,
    ): ApiResponse<SimpleListWrapper<TransferMessageItem>>

    // 发送转让聊天消息
    @FormUrlEncoded
    @POST("app/api/transfersendmsg")
    suspend fun transferSendMsg(
        @Field("transfer_id") transferId: Int,
        @Field("content") content: String,
    ): ApiResponse<Any>

    // 获取未读聊天消息数
    @GET("app/api/transferunread")
    suspend fun transferUnread(): ApiResponse<TransferUnreadData>
}

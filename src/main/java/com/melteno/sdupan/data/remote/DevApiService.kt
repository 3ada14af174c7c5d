/*
 * Declares the client side of an HTTP JSON service. Retrofit turns each suspend method into a
 * request against a path relative to its configured base URL, then decodes the body into the
 * DevResponse wrapper; paged or listed results are nested in DevList. Reads use GET with query
 * parameters, and most writes use form-encoded POST fields. Nullable arguments left null are
 * dropped from the request, so callers send only the values they set. Methods such as logout and
 * userInfo take no arguments, so whatever identifies the user is not passed through these methods.
 */
package com.melteno.sdupan.data.remote

import com.melteno.sdupan.data.model.DevAffInfo
import com.melteno.sdupan.data.model.DevAnnouncement
import com.melteno.sdupan.data.model.DevCartList
import com.melteno.sdupan.data.model.DevCheckin
import com.melteno.sdupan.data.model.DevCheckinInfo
import com.melteno.sdupan.data.model.DevDevice
import com.melteno.sdupan.data.model.DevDomainList
import com.melteno.sdupan.data.model.DevDomainRecord
import com.melteno.sdupan.data.model.DevHost
import com.melteno.sdupan.data.model.DevHostStatus
import com.melteno.sdupan.data.model.DevList
import com.melteno.sdupan.data.model.DevLoginData
import com.melteno.sdupan.data.model.DevMenuCount
import com.melteno.sdupan.data.model.DevOrder
import com.melteno.sdupan.data.model.DevPanel
import com.melteno.sdupan.data.model.DevPayCreate
import com.melteno.sdupan.data.model.DevPayStatus
import com.melteno.sdupan.data.model.DevPayWay
import com.melteno.sdupan.data.model.DevPointsShop
import com.melteno.sdupan.data.model.DevProductList
import com.melteno.sdupan.data.model.DevQrScanData
import com.melteno.sdupan.data.model.DevQrStatusData
import com.melteno.sdupan.data.model.DevRankItem
import com.melteno.sdupan.data.model.DevRecord
import com.melteno.sdupan.data.model.DevResetResult
import com.melteno.sdupan.data.model.DevResponse
import com.melteno.sdupan.data.model.DevTicket
import com.melteno.sdupan.data.model.DevTransferItem
import com.melteno.sdupan.data.model.DevTransferMessage
import com.melteno.sdupan.data.model.DevTransferOwn
import com.melteno.sdupan.data.model.DevUserInfo
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Each method must be called from a coroutine. A non-2xx status or an undecodable body surfaces as
 * an exception from the call, not as a DevResponse.
 */
interface DevApiService {
    @FormUrlEncoded @POST("login")
    suspend fun login(@Field("account") account: String, @Field("password") password: String): DevResponse<DevLoginData>

    @POST("logout") suspend fun logout(): DevResponse<Any>
    @GET("userinfo") suspend fun userInfo(): DevResponse<DevUserInfo>
    /**
     * This decodes into the same DevUserInfo type as userInfo and is fetched from a different
     * path.
     */
    @GET("console") suspend fun console(): DevResponse<DevUserInfo>
    @GET("menucount") suspend fun menuCount(): DevResponse<DevMenuCount>
    /**
     * page and limit default to null, and Retrofit leaves null query values out.
     * announcementList() with no arguments therefore requests a bare "announcementlist", while
     * page = 2, limit = 10 gives "announcementlist?page=2&limit=10". orderList, hostConsume,
     * transactionList, transferMarket, payRecordList and ticketList follow the same pattern.
     */
    @GET("announcementlist") suspend fun announcementList(@Query("page") page: Int? = null, @Query("limit") limit: Int? = null): DevResponse<DevList<DevAnnouncement>>
    @GET("announcementdetail") suspend fun announcementDetail(@Query("id") id: Int): DevResponse<DevAnnouncement>

    @GET("orderlist") suspend fun orderList(@Query("page") page: Int? = null, @Query("limit") limit: Int? = null): DevResponse<DevList<DevOrder>>
    @GET("orderdetail") suspend fun orderDetail(@Query("id") id: Int): DevResponse<DevOrder>
    /**
     * order_id and time are both required here, whereas hostRenew lets time be omitted.
     */
    @FormUrlEncoded @POST("orderrenew") suspend fun orderRenew(@Field("order_id") orderId: Int, @Field("time") time: Int): DevResponse<Any>

    @FormUrlEncoded @POST("userupdate") suspend fun userUpdate(@Field("name") name: String, @Field("qq") qq: String, @Field("address") address: String): DevResponse<Any>
    @GET("checkininfo") suspend fun checkinInfo(): DevResponse<DevCheckinInfo>
    @POST("checkin") suspend fun checkin(): DevResponse<DevCheckin>
    @GET("devicelist") suspend fun deviceList(): DevResponse<DevList<DevDevice>>
    @GET("affinfo") suspend fun affInfo(): DevResponse<DevAffInfo>
    /**
     * Both fields are optional. With both null, the request is still a form POST, but its body is
     * empty.
     */
    @FormUrlEncoded @POST("affwithdraw") suspend fun affWithdraw(@Field("money") money: Double? = null, @Field("account") account: String? = null): DevResponse<Any>
    @GET("afflist") suspend fun affList(): DevResponse<DevList<DevRecord>>

    // 主机
    @GET("hostlist") suspend fun hostList(): DevResponse<List<DevHost>>
    /**
     * host_user is sent only when non-null. hostDetail decodes into the same DevHostStatus type
     * but takes only order_id.
     */
    @GET("hoststatus") suspend fun hostStatus(@Query("order_id") orderId: Int, @Query("host_user") hostUser: String? = null): DevResponse<DevHostStatus>
    @GET("hostdetail") suspend fun hostDetail(@Query("order_id") orderId: Int): DevResponse<DevHostStatus>
    @GET("hostpanel") suspend fun hostPanel(@Query("order_id") orderId: Int): DevResponse<DevPanel>
    /**
     * A null password drops the field entirely, so the request then carries only order_id.
     */
    @FormUrlEncoded @POST("hostreset") suspend fun hostReset(@Field("order_id") orderId: Int, @Field("password") password: String? = null): DevResponse<DevResetResult>
    @FormUrlEncoded @POST("hostrenew") suspend fun hostRenew(@Field("order_id") orderId: Int, @Field("time") time: Int? = null): DevResponse<Any>
    @FormUrlEncoded @POST("hostsuspend") suspend fun hostSuspend(@Field("order_id") orderId: Int): DevResponse<Any>
    @FormUrlEncoded @POST("hostunsuspend") suspend fun hostUnsuspend(@Field("order_id") orderId: Int): DevResponse<Any>
    @GET("hostconsume") suspend fun hostConsume(@Query("order_id") orderId: Int, @Query("page") page: Int? = null, @Query("limit") limit: Int? = null): DevResponse<DevList<DevRecord>>

    // 积分 / 转移
    @GET("transactionlist") suspend fun transactionList(@Query("page") page: Int? = null, @Query("limit") limit: Int? = null): DevResponse<DevList<DevRecord>>
    @GET("pointslog") suspend fun pointsLog(): DevResponse<DevList<DevRecord>>
    @GET("transfermarket") suspend fun transferMarket(@Query("page") page: Int? = null, @Query("limit") limit: Int? = null): DevResponse<DevList<DevTransferItem>>
    /**
     * transferList decodes into a single DevTransferOwn object rather than a DevList.
     * transferUnread's data below is untyped Any, so callers must inspect it themselves.
     */
    @GET("transferlist") suspend fun transferList(): DevResponse<DevTransferOwn>
    @GET("transferunread") suspend fun transferUnread(): DevResponse<Any>
    @GET("transferdetail") suspend fun transferDetail(@Query("transfer_id") transferId: Int): DevResponse<DevTransferItem>
    /**
     * last_id is omitted when null. With lastId = 42, the query becomes
     * transfer_id=<id>&last_id=42.
     */
    @GET("transfermsgs") suspend fun transferMessageList(@Query("transfer_id") transferId: Int, @Query("last_id") lastId: Int? = null): DevResponse<DevList<DevTransferMessage>>
    @FormUrlEncoded @POST("transfersendmsg") suspend fun transferMessageSend(@Field("transfer_id") transferId: Int, @Field("content") content: String): DevResponse<Any>
    /**
     * price is a Double written in its string form, so 12.5 becomes price=12.5. contact_info is
     * dropped when null.
     */
    @FormUrlEncoded @POST("transferpublish") suspend fun transferPublish(@Field("order_id") orderId: Int, @Field("price") price: Double, @Field("contact_info") contactInfo: String? = null): DevResponse<Any>
    @FormUrlEncoded @POST("transferbuy") suspend fun transferBuy(@Field("transfer_id") transferId: Int, @Field("password") password: String? = null): DevResponse<Any>
    @FormUrlEncoded @POST("transfercancel") suspend fun transferCancel(@Field("transfer_id") transferId: Int): DevResponse<Any>

    // 商城
    @GET("productlist") suspend fun productList(): DevResponse<DevProductList>
    @GET("payways") suspend fun payWays(): DevResponse<DevList<DevPayWay>>
    /**
     * Both fields are required. money is sent as a Double string, as with transferPublish.
     */
    @FormUrlEncoded @POST("paycreate") suspend fun payCreate(@Field("payid") payId: Int, @Field("money") money: Double): DevResponse<DevPayCreate>
    /**
     * Both identifiers are optional and each is dropped independently when null. A caller can look
     * up by ordernumber, by pay_order_id, or by both.
     */
    @GET("paystatus") suspend fun payStatus(@Query("ordernumber") orderNumber: String? = null, @Query("pay_order_id") payOrderId: String? = null): DevResponse<DevPayStatus>
    @GET("payrecordlist") suspend fun payRecordList(@Query("page") page: Int? = null, @Query("limit") limit: Int? = null): DevResponse<DevList<DevRecord>>
    @FormUrlEncoded @POST("cdkeyuse") suspend fun cdkeyUse(@Field("cdkey") cdkey: String): DevResponse<Any>
    @GET("pointsshop") suspend fun pointsShop(): DevResponse<DevPointsShop>
    @FormUrlEncoded @POST("pointsexchange") suspend fun pointsExchange(@Field("product_id") productId: Int): DevResponse<Any>
    @GET("cartlist") suspend fun cartList(): DevResponse<DevCartList>
    /**
     * All four fields are required, including a password that is sent in the form body.
     */
    @FormUrlEncoded @POST("cartadd") suspend fun cartAdd(@Field("cartid") cartId: Int, @Field("user") user: String, @Field("password") password: String, @Field("time") time: Int): DevResponse<Any>
    /**
     * ids is a single field value, so several cart ids must already be joined into one string by
     * the caller. paytype is "balance" unless another value is passed.
     */
    @FormUrlEncoded @POST("cartcheckout") suspend fun cartCheckout(@Field("ids") ids: String, @Field("paytype") payType: String = "balance"): DevResponse<Any>
    @FormUrlEncoded @POST("cartdelete") suspend fun cartDelete(@Field("id") id: Int): DevResponse<Any>
    @GET("activityquizrank") suspend fun activityQuizRank(): DevResponse<DevList<DevRankItem>>
    @GET("activityinfo") suspend fun activityInfo(): DevResponse<Any>
    @POST("activitylottery") suspend fun activityLottery(): DevResponse<Any>
    /**
     * status is passed through as an integer; this interface gives no meaning to its values.
     */
    @FormUrlEncoded @POST("deviceblock") suspend fun deviceBlock(@Field("id") id: Int, @Field("status") status: Int): DevResponse<Any>
    @FormUrlEncoded @POST("devicekill") suspend fun deviceKill(@Field("id") id: Int): DevResponse<Any>
    @FormUrlEncoded @POST("devicedelete") suspend fun deviceDelete(@Field("id") id: Int): DevResponse<Any>
    @GET("ticketlist") suspend fun ticketList(@Query("page") page: Int? = null, @Query("limit") limit: Int? = null): DevResponse<DevList<DevTicket>>
    @FormUrlEncoded @POST("ticketsubmit") suspend fun ticketSubmit(@Field("title") title: String, @Field("content") content: String): DevResponse<Any>
    /**
     * With keyword null, the query is dropped and the request is a plain "domainlist". domainMine
     * decodes into the same DevDomainList type.
     */
    @GET("domainlist") suspend fun domainList(@Query("keyword") keyword: String? = null): DevResponse<DevDomainList>
    @GET("domainmine") suspend fun domainMine(): DevResponse<DevDomainList>
    @GET("domainrecords") suspend fun domainRecords(@Query("domain") domain: String): DevResponse<DevList<DevDomainRecord>>
    /**
     * domain, name, type and value are all required strings sent as form fields. Removing a record
     * through domainRecordDel needs only its id.
     */
    @FormUrlEncoded @POST("domainrecordadd") suspend fun domainRecordAdd(@Field("domain") domain: String, @Field("name") name: String, @Field("type") type: String, @Field("value") value: String): DevResponse<Any>
    @FormUrlEncoded @POST("domainrecorddel") suspend fun domainRecordDel(@Field("id") id: Int): DevResponse<Any>

    // 扫码登录
    @FormUrlEncoded @POST("qrdevice")
    suspend fun qrDeviceScan(@Field("act") act: String = "scan", @Field("token") token: String, @Field("device_id") deviceId: String, @Field("device_name") deviceName: String): DevResponse<DevQrScanData>

    /**
     * This method and qrDeviceScan above both post to the same "qrdevice" path and differ only by
     * the act field, which defaults to "scan" or "poll". Passing a different act would send the
     * other action while still decoding into this method's own response type. Scan sends token
     * with device_id and device_name, while poll sends token with scan_secret.
     */
    @FormUrlEncoded @POST("qrdevice")
    suspend fun qrDevicePoll(@Field("act") act: String = "poll", @Field("token") token: String, @Field("scan_secret") scanSecret: String): DevResponse<DevQrStatusData>

    /**
     * This posts token and device_id to its own "qrconfirm" path and returns untyped data.
     */
    @FormUrlEncoded @POST("qrconfirm")
    suspend fun qrConfirm(@Field("token") token: String, @Field("device_id") deviceId: String): DevResponse<Any>
}

/*
 * Holds one state flow per account area (user, check-in, points shop, promotion, payment, orders,
 * transactions, announcements) and fills each from DevRepository. Loads go through the base
 * class's launchState, while actions run their own coroutines. Every failure and input-validation
 * message goes to tip with false; success messages use one argument. Successful actions reload the
 * state they affect: check-in and card-key redemption refetch the user, an exchange reloads the
 * shop, and a withdrawal reloads promotion info. createPay passes the created order to its
 * callback, and pollPay checks one order number's status per call.
 */
package com.melteno.sdupan.ui.vm

import androidx.lifecycle.viewModelScope
import com.melteno.sdupan.core.AppResult
import com.melteno.sdupan.data.model.DevAffInfo
import com.melteno.sdupan.data.model.DevAnnouncement
import com.melteno.sdupan.data.model.DevCheckin
import com.melteno.sdupan.data.model.DevList
import com.melteno.sdupan.data.model.DevOrder
import com.melteno.sdupan.data.model.DevPayCreate
import com.melteno.sdupan.data.model.DevPayStatus
import com.melteno.sdupan.data.model.DevPayWay
import com.melteno.sdupan.data.model.DevPointsShop
import com.melteno.sdupan.data.model.DevRecord
import com.melteno.sdupan.data.model.DevUserInfo
import com.melteno.sdupan.data.repo.DevRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * 综合 ViewModel：账户信息 / 签到 / 积分商城 / 推广 / 充值 / 订单 / 流水 / 公告。
 */
class DevAccountViewModel : BaseViewModel() {

    val userState = MutableStateFlow(UiState<DevUserInfo>())
    fun loadUser(force: Boolean = false) {
        // The request is skipped whenever data is already present. For example, a second
        // loadUser() after a successful load does nothing, while refreshUser passes force = true
        // and reloads.
        if (!force && userState.value.data != null) return
        launchState(userState) { DevRepository.userInfo() }
    }
    fun refreshUser() = loadUser(force = true)

    // ---- 签到 ----
    val checkinState = MutableStateFlow(UiState<DevCheckin>())
    fun checkin() {
        viewModelScope.launch {
            when (val r = DevRepository.checkin()) {
                is AppResult.Success -> {
                    tip("签到成功，+${r.data.points} 积分")
                    // The user is refetched with force after a check-in so the new points total
                    // shows. checkinState itself is never written in this class.
                    refreshUser()
                }
                is AppResult.Failure -> tip(r.message, false)
            }
        }
    }

    // ---- 积分商城 ----
    val pointsShopState = MutableStateFlow(UiState<DevPointsShop>())
    fun loadPointsShop() = launchState(pointsShopState) { DevRepository.pointsShop() }
    fun exchange(productId: Int) {
        viewModelScope.launch {
            when (val r = DevRepository.pointsExchange(productId)) {
                is AppResult.Success -> {
                    tip("兑换成功"); loadPointsShop()
                }
                is AppResult.Failure -> tip(r.message, false)
            }
        }
    }

    // ---- CDK ----
    fun useCdkey(code: String) {
        // Blank input such as "   " stops here, before any coroutine starts. Otherwise the code is
        // trimmed before it is sent.
        if (code.isBlank()) { tip("请输入卡密", false); return }
        viewModelScope.launch {
            when (val r = DevRepository.cdkeyUse(code.trim())) {
                is AppResult.Success -> { tip("卡密兑换成功"); refreshUser() }
                is AppResult.Failure -> tip(r.message, false)
            }
        }
    }

    // ---- 推广 ----
    val affState = MutableStateFlow(UiState<DevAffInfo>())
    fun loadAff() = launchState(affState) { DevRepository.affInfo() }
    fun enableAff() {
        // Makes no repository call and only shows the message.
        tip("推广开通请在网页端操作", false)
    }
    fun withdrawAff() {
        viewModelScope.launch {
            when (val r = DevRepository.affWithdraw()) {
                is AppResult.Success -> { tip("提现申请已提交"); loadAff() }
                is AppResult.Failure -> tip(r.message, false)
            }
        }
    }

    // ---- 充值 ----
    val payWaysState = MutableStateFlow(UiState<DevList<DevPayWay>>())
    fun loadPayWays() = launchState(payWaysState) { DevRepository.payWays() }

    val payCreateState = MutableStateFlow(UiState<DevPayCreate>())

    /** 创建充值订单，成功后把订单交给 onOk。 */
    fun createPay(payId: Int, money: Double, onOk: (DevPayCreate) -> Unit) {
        // Rejects zero and negative amounts before any request is made.
        if (money <= 0) { tip("请输入正确的充值金额", false); return }
        viewModelScope.launch {
            when (val r = DevRepository.payCreate(payId, money)) {
                is AppResult.Success -> { tip("充值订单已创建"); onOk(r.data) }
                is AppResult.Failure -> tip(r.message, false)
            }
        }
    }

    /**
     * A nullable value rather than a UiState. It stays null until the first successful poll, and a
     * failed poll leaves the previous value in place.
     */
    val payStatusState = MutableStateFlow<DevPayStatus?>(null)
    fun pollPay(orderNumber: String, onPaid: () -> Unit) {
        viewModelScope.launch {
            when (val r = DevRepository.payStatus(orderNumber)) {
                is AppResult.Success -> {
                    payStatusState.value = r.data
                    // onPaid runs on every poll that reports paid, so polling again after payment
                    // calls it again.
                    if (r.data.paid) onPaid()
                }
                is AppResult.Failure -> tip(r.message, false)
            }
        }
    }

    // ---- 订单 / 流水 / 公告 ----
    val ordersState = MutableStateFlow(UiState<DevList<DevOrder>>())
    fun loadOrders(force: Boolean = false) {
        // Same cache rule as loadUser: existing data means no request unless force is true.
        if (!force && ordersState.value.data != null) return
        launchState(ordersState) { DevRepository.orderList() }
    }

    val txState = MutableStateFlow(UiState<DevList<DevRecord>>())
    fun loadTx(force: Boolean = false) {
        if (!force && txState.value.data != null) return
        launchState(txState) { DevRepository.transactionList() }
    }

    val annState = MutableStateFlow(UiState<DevList<DevAnnouncement>>())
    fun loadAnnouncements(force: Boolean = false) {
        if (!force && annState.value.data != null) return
        launchState(annState) { DevRepository.announcementList() }
    }
}

/*
 * Keeps separate state flows for the transfer market, one transfer's detail, the user's own
 * transfers, the current message list and a shared busy flag. Loads go through launchState into
 * their own flow, and the market load is skipped once data is cached unless forced. Buy, publish
 * and cancel hold actionState true while the repository call runs and report the result through
 * tip. Successful cancels and message sends reload the affected detail or message list.
 */
package com.melteno.sdupan.ui.vm

import androidx.lifecycle.viewModelScope
import com.melteno.sdupan.core.AppResult
import com.melteno.sdupan.data.model.DevList
import com.melteno.sdupan.data.model.DevTransferItem
import com.melteno.sdupan.data.model.DevTransferMessage
import com.melteno.sdupan.data.model.DevTransferOwn
import com.melteno.sdupan.data.repo.DevRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/** 硬件转让：转让市场 + 我的转让 + 详情/留言。 */
class DevTransferViewModel : BaseViewModel() {
    val marketState = MutableStateFlow(UiState<DevList<DevTransferItem>>())
    val detailState = MutableStateFlow(UiState<DevTransferItem>())
    val myState = MutableStateFlow(UiState<DevTransferOwn>())

    /** 当前转让的留言列表。 */
    val msgState = MutableStateFlow<List<DevTransferMessage>>(emptyList())
    val actionState = MutableStateFlow(false)

    fun loadMarket(force: Boolean = false) {
        // With force false, non-null market data is reused and no request is made; refreshMarket
        // always passes force true.
        if (!force && marketState.value.data != null) return
        launchState(marketState) { DevRepository.transferMarket() }
    }

    fun refreshMarket() = loadMarket(force = true)
    fun loadMine() {
        launchState(myState) { DevRepository.transferList() }
    }

    fun loadDetail(id: Int) {
        launchState(detailState) { DevRepository.transferDetail(id) }
    }

    fun loadMessages(id: Int, lastId: Int? = null) {
        viewModelScope.launch {
            // lastId goes straight to the repository, and a successful result replaces msgState
            // with the returned list instead of appending to it.
            when (val r = DevRepository.transferMessageList(id, lastId)) {
                is AppResult.Success -> msgState.value = r.data.list
                is AppResult.Failure -> tip(r.message, false)
            }
        }
    }

    /** 买入，password 为可选。 */
    fun buy(id: Int, password: String? = null, onOk: () -> Unit) {
        viewModelScope.launch {
            actionState.value = true
            when (val r = DevRepository.transferBuy(id, password)) {
                is AppResult.Success -> { tip("购买成功，主机已过户"); onOk() }
                is AppResult.Failure -> tip(r.message, false)
            }
            // The busy flag is cleared after either branch, so it is true only while the buy call
            // is pending.
            actionState.value = false
        }
    }

    fun publish(orderId: Int, price: Double, contactInfo: String, onOk: () -> Unit) {
        // Both checks run before any coroutine starts, so an orderId of 0 or a price of 0 shows a
        // tip and leaves actionState untouched.
        if (orderId <= 0) { tip("请选择要转让的主机", false); return }
        if (price <= 0) { tip("请输入合理的转让价", false); return }
        viewModelScope.launch {
            actionState.value = true
            when (val r = DevRepository.transferPublish(orderId, price, contactInfo)) {
                is AppResult.Success -> { tip("已发布到转让市场"); onOk() }
                is AppResult.Failure -> tip(r.message, false)
            }
            actionState.value = false
        }
    }

    fun cancel(id: Int) {
        viewModelScope.launch {
            actionState.value = true
            when (val r = DevRepository.transferCancel(id)) {
                is AppResult.Success -> { tip("已取消转让"); loadDetail(id) }
                is AppResult.Failure -> tip(r.message, false)
            }
            actionState.value = false
        }
    }

    fun sendMessage(id: Int, content: String) {
        // Whitespace-only content such as "  " counts as blank and is rejected without a request.
        if (content.isBlank()) { tip("请输入留言内容", false); return }
        viewModelScope.launch {
            when (val r = DevRepository.transferMessageSend(id, content)) {
                is AppResult.Success -> { tip("留言已发送"); loadMessages(id) }
                is AppResult.Failure -> tip(r.message, false)
            }
        }
    }
}

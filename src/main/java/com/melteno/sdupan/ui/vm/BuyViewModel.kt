/*
 * Loads a product by cart id into state, tracks the user's balance, and checks and then submits an
 * order. load fills state through launchState, while loadBalance and submit both write balance,
 * the latter from the order response. submitting is true while the order request runs, and onOk is
 * called only after a successful order.
 */
package com.melteno.sdupan.ui.vm

import androidx.lifecycle.viewModelScope
import com.melteno.sdupan.core.AppResult
import com.melteno.sdupan.core.Fmt
import com.melteno.sdupan.data.model.ProductDetailData
import com.melteno.sdupan.data.remote.OrderCreateData
import com.melteno.sdupan.data.repo.Repository
import com.melteno.sdupan.session.SessionStore
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/** 加载商品 + 提交下单。 */
class BuyViewModel : BaseViewModel() {
    val state = MutableStateFlow(UiState<ProductDetailData>())
    val submitting = MutableStateFlow(false)
    /** 最新余额（来自 userInfo 或 orderCreate 响应）。 */
    val balance = MutableStateFlow<Double?>(null)

    fun load(cartId: Int) = launchState(state) { Repository.productDetail(cartId) }

    fun loadBalance() {
        // When logged out, balance is cleared with no network call; a failed userInfo leaves the
        // last known value in place.
        if (!SessionStore.isLoggedIn()) { balance.value = null; return }
        viewModelScope.launch {
            when (val r = Repository.userInfo()) {
                is AppResult.Success -> balance.value = r.data.balance
                is AppResult.Failure -> {}
            }
        }
    }

    fun submit(cartId: Int, serverId: Int, cycle: String, hostUser: String, hostPassword: String,
               docker: Boolean, onOk: (OrderCreateData) -> Unit) {
        // Checks run in order and stop at the first failure with a failure tip; for example, a
        // 5-character password gets the length tip only once a line is chosen and an account is
        // filled in.
        if (serverId <= 0) { tip("请选择线路", false); return }
        if (hostUser.isBlank()) { tip("请填写主机账号", false); return }
        if (hostPassword.length < 6) { tip("主机密码至少 6 位", false); return }
        viewModelScope.launch {
            submitting.value = true
            when (val r = Repository.orderCreate(cartId, serverId, cycle, hostUser, hostPassword, docker)) {
                is AppResult.Success -> {
                    balance.value = r.data.balance
                    tip("下单成功，剩余余额 ${Fmt.money(r.data.balance)}，正在为您开通主机")
                    onOk(r.data)
                }
                is AppResult.Failure -> tip(r.message, false)
            }
            // Reset after either branch, so the submitting flag also drops after a failed order.
            submitting.value = false
        }
    }
}

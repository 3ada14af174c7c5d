/*
 * Holds three state flows, for consumption records, recharge records and pay ways, each filled
 * through launchState from its Repository call, and starts recharge orders whose payUrl goes to
 * the caller's callback.
 */
package com.melteno.sdupan.ui.vm

import androidx.lifecycle.viewModelScope
import com.melteno.sdupan.core.AppResult
import com.melteno.sdupan.data.model.ConsumeListData
import com.melteno.sdupan.data.model.PayWaysData
import com.melteno.sdupan.data.model.RechargeListData
import com.melteno.sdupan.data.repo.Repository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class FinanceViewModel : BaseViewModel() {
    val consumeState = MutableStateFlow(UiState<ConsumeListData>())
    val rechargeState = MutableStateFlow(UiState<RechargeListData>())
    val payWaysState = MutableStateFlow(UiState<PayWaysData>())

    fun loadConsume() { launchState(consumeState) { Repository.consumeRecord() } }
    fun loadRecharge() { launchState(rechargeState) { Repository.rechargeRecord() } }
    fun loadPayWays() { launchState(payWaysState) { Repository.payWays() } }

    fun recharge(money: Double, onUrl: (String) -> Unit) {
        // Zero or negative amounts, e.g. 0.0 or -5.0, stop here with a tip, so payCreate is never
        // called for them.
        if (money <= 0.0) { tip("请输入正确的充值金额", false); return }
        viewModelScope.launch {
            // onUrl runs only on success, after the tip; a failure shows its message and skips the
            // callback.
            when (val r = Repository.payCreate(money)) {
                is AppResult.Success -> { tip("充值订单已创建"); onUrl(r.data.payUrl) }
                is AppResult.Failure -> tip(r.message, false)
            }
        }
    }
}

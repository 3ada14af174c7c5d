/*
 * Backs a rebate screen with two separately held states, summary info and detail list, each filled
 * through launchState from Repository; a withdrawal submits the amount and account, then on
 * success reloads both so they show the new request.
 */
package com.melteno.sdupan.ui.vm

import androidx.lifecycle.viewModelScope
import com.melteno.sdupan.core.AppResult
import com.melteno.sdupan.data.model.AffInfo
import com.melteno.sdupan.data.model.AffListData
import com.melteno.sdupan.data.repo.Repository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/** 返利：信息、明细与提现。 */
class AffViewModel : BaseViewModel() {

    val infoState = MutableStateFlow(UiState<AffInfo>())
    val listState = MutableStateFlow(UiState<AffListData>())

    fun load() {
        launchState(infoState) { Repository.affInfo() }
        launchState(listState) { Repository.affList() }
    }

    fun withdraw(money: Double, account: String) {
        // Amounts below 1, such as 0.5, are refused locally with a tip and never reach the
        // repository.
        if (money < 1) { tip("提现金额不能低于 1 元", false); return }
        viewModelScope.launch {
            when (val r = Repository.affWithdraw(money, account)) {
                is AppResult.Success -> { tip("提现申请已提交"); load() }
                is AppResult.Failure -> tip(r.message, false)
            }
        }
    }
}

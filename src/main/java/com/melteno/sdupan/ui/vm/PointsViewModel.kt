/*
 * Backs the points shop, the points log and the card-key log, each in its own state flow filled
 * from the repository. Exchanging a product refreshes only the shop, and redeeming a card key
 * refreshes only the card-key log; failures pass the repository's message to tip with false.
 */
package com.melteno.sdupan.ui.vm

import androidx.lifecycle.viewModelScope
import com.melteno.sdupan.core.AppResult
import com.melteno.sdupan.data.model.CdkeyLogData
import com.melteno.sdupan.data.model.PointsLogData
import com.melteno.sdupan.data.model.PointsShopData
import com.melteno.sdupan.data.repo.Repository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/** 积分 / 卡密 ViewModel */
class PointsViewModel : BaseViewModel() {
    val shopState = MutableStateFlow(UiState<PointsShopData>())
    val logState = MutableStateFlow(UiState<PointsLogData>())
    val cdkeyLogState = MutableStateFlow(UiState<CdkeyLogData>())

    /**
     * Each loader refetches on every call, with no held-data check like the one in
     * OrderViewModel.load.
     */
    fun loadShop() { launchState(shopState) { Repository.pointsShop() } }
    fun loadLog() { launchState(logState) { Repository.pointsLog() } }
    fun loadCdkeyLog() { launchState(cdkeyLogState) { Repository.cdkeyLog() } }

    fun exchange(productId: Int) {
        viewModelScope.launch {
            when (val r = Repository.pointsExchange(productId)) {
                is AppResult.Success -> { tip("兑换成功"); loadShop() }
                is AppResult.Failure -> tip(r.message, false)
            }
        }
    }

    fun useCdkey(code: String) {
        // Input of only spaces is rejected before any request; otherwise the code is sent trimmed.
        if (code.isBlank()) { tip("请输入卡密", false); return }
        viewModelScope.launch {
            when (val r = Repository.cdkeyUse(code.trim())) {
                is AppResult.Success -> { tip("兑换成功，当前积分 ${r.data.points}"); loadCdkeyLog() }
                is AppResult.Failure -> tip(r.message, false)
            }
        }
    }
}

/*
 * Keeps two observable list states, the public transfer market and the user's own listings, which
 * are filled by launchState from Repository calls. Buy, publish and cancel each run one repository
 * call in viewModelScope and show a tip with the outcome. On success they reload the lists the
 * change touches; on failure they only show the error message. The market list is cached, so these
 * actions force its reload.
 */
package com.melteno.sdupan.ui.vm

import androidx.lifecycle.viewModelScope
import com.melteno.sdupan.core.AppResult
import com.melteno.sdupan.data.model.TransferListData
import com.melteno.sdupan.data.repo.Repository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * 转让 ViewModel：浏览转让市场与我的转让，发布、购买、取消转让。
 */
class TransferViewModel : BaseViewModel() {
    /** 转让市场。 */
    val marketState = MutableStateFlow(UiState<TransferListData>())

    /** 我的转让。 */
    val mineState = MutableStateFlow(UiState<TransferListData>())

    fun loadMarket(force: Boolean = false) {
        // Skips the fetch only when data is non-null; force = true always refetches.
        if (!force && marketState.value.data != null) return
        launchState(marketState) { Repository.transferMarket() }
    }

    fun loadMine() {
        launchState(mineState) { Repository.transferList() }
    }

    /** 购买一条转让，成功后强制刷新市场。 */
    fun buy(id: Int) {
        viewModelScope.launch {
            when (val r = Repository.transferBuy(id)) {
                is AppResult.Success -> {
                    tip("购买成功，主机已过户")
                    loadMarket(force = true)
                }
                is AppResult.Failure -> tip(r.message, false)
            }
        }
    }

    /** 把自己的主机按价格与联系方式发布到转让市场。 */
    fun publish(orderId: Int, price: Double, contact: String, onOk: () -> Unit) {
        viewModelScope.launch {
            when (val r = Repository.transferPublish(orderId, price, contact)) {
                is AppResult.Success -> {
                    tip("已发布到转让市场")
                    // The caller's callback runs only on success, after the tip and before the
                    // reloads.
                    onOk()
                    // The new listing shows in both lists.
                    loadMine(); loadMarket(force = true)
                }
                is AppResult.Failure -> tip(r.message, false)
            }
        }
    }

    /** 下架（取消）一条我发布的转让。 */
    fun cancel(id: Int) {
        viewModelScope.launch {
            when (val r = Repository.transferCancel(id)) {
                is AppResult.Success -> {
                    tip("已取消")
                    // The withdrawn listing leaves both lists, so both reload; the market must be
                    // forced past its cache.
                    loadMine()
                    loadMarket(force = true)
                }
                is AppResult.Failure -> tip(r.message, false)
            }
        }
    }
}

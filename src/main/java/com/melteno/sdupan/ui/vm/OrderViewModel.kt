/*
 * Keeps one page of orders in a state flow, always fetching page 1 under a status filter string,
 * and refetches it when the filter changes or a renewal succeeds.
 */
package com.melteno.sdupan.ui.vm

import androidx.lifecycle.viewModelScope
import com.melteno.sdupan.core.AppResult
import com.melteno.sdupan.data.model.OrderListData
import com.melteno.sdupan.data.repo.Repository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class OrderViewModel : BaseViewModel() {
    val state = MutableStateFlow(UiState<OrderListData>())
    /**
     * Reused by the refresh in renew so the list keeps its filter; empty until set.
     */
    private var currentFilter = ""

    fun load(stateFilter: String = currentFilter, force: Boolean = false) {
        currentFilter = stateFilter
        // Unforced calls keep held data even with a new filter, so filter forces.
        if (!force && this.state.value.data != null) return
        launchState(this.state) { Repository.orderList(1, stateFilter) }
    }

    fun filter(stateFilter: String) {       // 订单状态筛选
        currentFilter = stateFilter
        load(stateFilter, force = true)
    }

    fun renew(orderId: Int) {
        viewModelScope.launch {
            when (val r = Repository.orderRenew(orderId)) {
                is AppResult.Success -> { tip("续费成功"); load(currentFilter, force = true) }
                is AppResult.Failure -> tip(r.message, false)
            }
        }
    }
}

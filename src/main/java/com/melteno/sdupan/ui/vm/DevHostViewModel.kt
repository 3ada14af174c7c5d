/*
 * Exposes the host list, host status, product list and a busy flag as state flows for the UI. Each
 * load hands a repository call and its target flow to launchState. Each action launches in
 * viewModelScope, raises actionState while the repository call runs, and shows a tip with the
 * outcome. On success, an action reloads the detail, and suspend and renew also force a list
 * refresh. Delete and upgrade make no repository call and only show a tip.
 */
package com.melteno.sdupan.ui.vm

import androidx.lifecycle.viewModelScope
import com.melteno.sdupan.core.AppResult
import com.melteno.sdupan.data.model.DevHost
import com.melteno.sdupan.data.model.DevHostStatus
import com.melteno.sdupan.data.model.DevPanel
import com.melteno.sdupan.data.model.DevProductList
import com.melteno.sdupan.data.repo.DevRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class DevHostViewModel : BaseViewModel() {
    val listState = MutableStateFlow(UiState<List<DevHost>>())
    val detailState = MutableStateFlow(UiState<DevHostStatus>())
    val productsState = MutableStateFlow(UiState<DevProductList>())
    /**
     * True only between the start and end of a panel login, reset, suspend toggle or renew.
     */
    val actionState = MutableStateFlow(false)

    fun loadList(force: Boolean = false) {
        // The list is cached: a non-forced call returns once data is present, so only refreshList
        // or force set to true reloads it.
        if (!force && listState.value.data != null) return
        launchState(listState) { DevRepository.hostList() }
    }

    fun refreshList() = loadList(true)

    fun loadDetail(orderId: Int) {
        launchState(detailState) { DevRepository.hostStatus(orderId) }
    }

    fun loadProducts() {
        launchState(productsState) { DevRepository.productList() }
    }

    /** 面板登录：结果交给 UI 处理 */
    fun panelLogin(orderId: Int, onResult: (DevPanel) -> Unit) {
        viewModelScope.launch {
            actionState.value = true
            // On failure the UI gets no callback, only the error tip.
            when (val r = DevRepository.hostPanel(orderId)) {
                is AppResult.Success -> onResult(r.data)
                is AppResult.Failure -> tip(r.message, false)
            }
            actionState.value = false
        }
    }

    fun reset(orderId: Int, password: String? = null, onResult: (String) -> Unit) {
        viewModelScope.launch {
            actionState.value = true
            when (val r = DevRepository.hostReset(orderId, password)) {
                is AppResult.Success -> { tip("密码已重置"); onResult(r.data.password); loadDetail(orderId) }
                is AppResult.Failure -> tip(r.message, false)
            }
            actionState.value = false
        }
    }

    fun toggleSuspend(orderId: Int, suspend: Boolean) {
        viewModelScope.launch {
            actionState.value = true
            // With suspend set to true this calls hostSuspend, and with false it calls
            // hostUnsuspend; both results are handled the same way.
            val res = if (suspend) DevRepository.hostSuspend(orderId) else DevRepository.hostUnsuspend(orderId)
            when (res) {
                is AppResult.Success -> { tip(if (suspend) "主机已暂停" else "主机已恢复"); loadDetail(orderId); refreshList() }
                is AppResult.Failure -> tip(res.message, false)
            }
            actionState.value = false
        }
    }

    fun delete(orderId: Int, onDone: () -> Unit) {
        // onDone runs right away, with no deletion made.
        tip("主机删除请在网页端操作", false); onDone()
    }

    fun upgrade(orderId: Int, newCartId: Int) {
        tip("主机升降级请在网页端操作", false)
    }

    fun renew(orderId: Int, time: Int? = null) {
        viewModelScope.launch {
            actionState.value = true
            when (val r = DevRepository.hostRenew(orderId, time)) {
                is AppResult.Success -> { tip("续费成功"); loadDetail(orderId); refreshList() }
                is AppResult.Failure -> tip(r.message, false)
            }
            actionState.value = false
        }
    }
}

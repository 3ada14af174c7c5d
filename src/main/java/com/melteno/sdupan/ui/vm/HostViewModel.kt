/*
 * Keeps screen state for a host list, one host's detail and a shared busy flag for host actions,
 * each held in a MutableStateFlow. List and detail loads go through launchState with Repository
 * calls. Detail, password reset, suspend/resume and panel login retry through DevRepository only
 * when the official call fails and SessionStore.apiKey is not blank. Actions raise actionState,
 * report through tip, and refresh detail (and, for suspend and renew, the list) after success.
 */
package com.melteno.sdupan.ui.vm

import androidx.lifecycle.viewModelScope
import com.melteno.sdupan.core.AppResult
import com.melteno.sdupan.core.Fmt
import com.melteno.sdupan.data.model.HostDetail
import com.melteno.sdupan.data.model.HostListData
import com.melteno.sdupan.data.model.PanelLogin
import com.melteno.sdupan.data.repo.DevRepository
import com.melteno.sdupan.data.repo.Repository
import com.melteno.sdupan.session.SessionStore
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/** 主机列表 + 详情 + 操作。 */
class HostViewModel : BaseViewModel() {

    val listState = MutableStateFlow(UiState<HostListData>())
    val detailState = MutableStateFlow(UiState<HostDetail>())

    /** 主机操作（重置密码/暂停/恢复/续费/登录面板）的统一进行中状态。 */
    val actionState = MutableStateFlow(false)

    /** force=true：忽略已有数据，强制重新加载。 */
    fun loadList(force: Boolean = false) {
        // Returns early while listState already holds data, so only force=true reloads a list that
        // has loaded; null data always loads again.
        if (!force && listState.value.data != null) return
        launchState(listState) { Repository.hostList() }
    }

    fun refreshList() = loadList(true)

    fun loadDetail(orderId: Int) {
        launchState(detailState) {
            val official = Repository.hostDetail(orderId)
            if (official is AppResult.Success) return@launchState official
            // 官方接口失败且配置了 apiKey 时，回退到开发者接口
            if (SessionStore.apiKey.isBlank()) return@launchState official
            // A developer-interface failure returns the official failure, so the user sees the
            // official error message; a developer success is converted with toHostDetail to keep
            // the state type.
            when (val d = DevRepository.hostStatus(orderId)) {
                is AppResult.Success -> AppResult.Success(d.data.toHostDetail())
                is AppResult.Failure -> official
            }
        }
    }

    fun resetPassword(orderId: Int, onResult: (String) -> Unit) {
        viewModelScope.launch {
            // Every early return below resets actionState first, or the busy flag would stay set
            // after a failed reset.
            actionState.value = true
            val official = Repository.hostReset(orderId)
            val pwd = when (official) {
                is AppResult.Success -> official.data.password
                is AppResult.Failure -> {
                    if (SessionStore.apiKey.isBlank()) {
                        tip(official.message, false); actionState.value = false; return@launch
                    }
                    when (val d = DevRepository.hostReset(orderId)) {
                        is AppResult.Success -> d.data.password
                        is AppResult.Failure -> {
                            tip(d.message, false); actionState.value = false; return@launch
                        }
                    }
                }
            }
            // loadDetail starts its own coroutine, so actionState clears without waiting for the
            // refreshed detail.
            tip("新密码：$pwd"); onResult(pwd); loadDetail(orderId)
            actionState.value = false
        }
    }

    fun toggleSuspend(orderId: Int, suspend: Boolean) {
        viewModelScope.launch {
            actionState.value = true
            val r = if (suspend) Repository.hostSuspend(orderId) else Repository.hostUnsuspend(orderId)
            // ok and err gather the outcome of either the official or the developer call, so one
            // branch below reports it. err stays empty on official failure when a developer call
            // succeeds.
            var ok = false; var err = ""
            when (r) {
                is AppResult.Success -> ok = true
                is AppResult.Failure -> {
                    if (SessionStore.apiKey.isBlank()) err = r.message
                    else when (val d = if (suspend) DevRepository.hostSuspend(orderId) else DevRepository.hostUnsuspend(orderId)) {
                        is AppResult.Success -> ok = true
                        is AppResult.Failure -> err = d.message
                    }
                }
            }
            // A blank err, for example a failure with an empty message, falls back to the generic
            // failure text. loadList(true) bypasses the cached-list check.
            if (ok) { tip(if (suspend) "主机已暂停" else "主机已恢复"); loadDetail(orderId); loadList(true) }
            else tip(err.ifBlank { "操作失败" }, false)
            actionState.value = false
        }
    }

    fun renew(orderId: Int) {
        viewModelScope.launch {
            actionState.value = true
            // Renewal has no developer fallback; the returned balance is formatted with Fmt.money.
            when (val r = Repository.hostRenew(orderId)) {
                is AppResult.Success -> { tip("续费成功，余额 ${Fmt.money(r.data.balance)}"); loadDetail(orderId); loadList(true) }
                is AppResult.Failure -> tip(r.message, false)
            }
            actionState.value = false
        }
    }

    fun panelLogin(orderId: Int, onUrl: (PanelLogin) -> Unit) {
        // 状态 0 待开通、3 已终止或缺主机账号时不进入控制面板。
        val cur = detailState.value.data
        // The state checks apply only when a detail is already cached; with no detail loaded, the
        // request is sent without them. States are compared as strings.
        if (cur != null) when {
            cur.state == "0" -> { tip("主机还在开通中（状态：待开通），请稍候再试；若长时间未开通请联系客服", false); return }
            cur.state == "3" -> { tip("主机已终止，无法登录控制面板", false); return }
            cur.hostUser.isBlank() -> { tip("该订单还没有主机账号，请先开通主机", false); return }
        }
        viewModelScope.launch {
            actionState.value = true
            when (val official = Repository.hostPanel(orderId)) {
                is AppResult.Success -> {
                    val url = official.data.loginUrl
                    // A success with a blank loginUrl is reported as an error, and onUrl is not
                    // called.
                    if (url.isBlank()) tip("未获取到控制面板地址，请联系客服", false) else onUrl(official.data)
                }
                is AppResult.Failure -> {
                    if (SessionStore.apiKey.isBlank()) {
                        tip(official.message, false); actionState.value = false; return@launch
                    }
                    when (val d = DevRepository.hostPanel(orderId)) {
                        is AppResult.Success -> {
                            val url = d.data.loginUrl
                            // toPanelLogin converts the developer result so onUrl receives the
                            // same type as the official path.
                            if (url.isBlank()) tip("未获取到控制面板地址，请联系客服", false) else onUrl(d.data.toPanelLogin())
                        }
                        is AppResult.Failure -> tip(d.message, false)
                    }
                }
            }
            // Reached from every branch except the official failure without an apiKey, which
            // clears the flag itself before returning.
            actionState.value = false
        }
    }
}

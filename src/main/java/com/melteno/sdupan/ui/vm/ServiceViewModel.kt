/*
 * Holds the service screen's state as observable flows: merged hosts, products, source flags and
 * the router's last source tag. loadAll resets the router probe and refreshes flags, then launches
 * the product and host loads side by side, and refresh forces it. loadHosts fails early without a
 * credential. Otherwise it maps hostList results, sorted by orderId, and records whether the
 * official source answered.
 */
package com.melteno.sdupan.ui.vm

import androidx.lifecycle.viewModelScope
import com.melteno.sdupan.core.AppResult
import com.melteno.sdupan.data.model.ProductListData
import com.melteno.sdupan.data.repo.ApiRouter
import com.melteno.sdupan.data.repo.Repository
import com.melteno.sdupan.session.SessionStore
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class ServiceViewModel: BaseViewModel() {
    val hosts = MutableStateFlow(UiState<List<MergedHost>>())
    val products = MutableStateFlow(UiState<ProductListData>())
    val sources = MutableStateFlow(SourceState())
    val sourceTag = MutableStateFlow("")

    /** 已有数据时 force=false 直接跳过；真正的刷新走 force=true */
    fun loadAll(force: Boolean = false) {
        // Skips only when both flows already hold data; if either is missing, both are reloaded.
        if (!force && hosts.value.data != null && products.value.data != null) return
        ApiRouter.resetProbe(); refreshFlags()
        launchState(products) { Repository.productList() }
        loadHosts()
    }
    fun refresh() = loadAll(true)
    private fun refreshFlags() {
        val hasCredential = SessionStore.hasCredential()
        sources.value = SourceState(hasCredential, hasCredential, ApiRouter.officialAlive())
    }

    fun loadHosts() {
        viewModelScope.launch {
            // copy keeps earlier data visible while the reload runs.
            hosts.value = hosts.value.copy(loading = true, error = null)
            refreshFlags()
            if (!SessionStore.hasCredential()) {
                hosts.value = UiState(loading = false, error = "尚未登录：请先用账号密码登录，或在登录页填入凭证 Key 与 Secret"); return@launch
            }
            when (val r = Repository.hostList()) {
                is AppResult.Success -> {
                    // Entries from hostList are flagged official and not dev.
                    val list = r.data.list.map { it.toMerged(true, false) }.sortedBy { it.orderId }
                    sourceTag.value = ApiRouter.lastSource
                    sources.value = sources.value.copy(officialAlive = true, officialError = null)
                    // An empty result is shown as an error message, not as empty data.
                    hosts.value = if (list.isEmpty()) UiState(loading = false, error = "暂无主机")
                                  else UiState(loading = false, data = list)
                }
                is AppResult.Failure -> {
                    sourceTag.value = ApiRouter.lastSource
                    sources.value = sources.value.copy(officialAlive = false, officialError = r.message)
                    hosts.value = UiState(loading = false, error = r.message)
                }
            }
        }
    }
}

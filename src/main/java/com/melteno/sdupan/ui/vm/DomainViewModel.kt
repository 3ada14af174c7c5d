/*
 * Holds two domain lists as observable UI state, along with the actions that change them. load and
 * loadMine fill listState and mineState through launchState. buy, add and del call the repository
 * in viewModelScope and show a tip with the outcome. On success they reload both lists.
 */
package com.melteno.sdupan.ui.vm

import androidx.lifecycle.viewModelScope
import com.melteno.sdupan.core.AppResult
import com.melteno.sdupan.data.model.DomainListData
import com.melteno.sdupan.data.repo.Repository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class DomainViewModel : BaseViewModel() {
    val listState = MutableStateFlow(UiState<DomainListData>())
    /**
     * Refreshed by add, del and buy, which refresh listState too.
     */
    val mineState = MutableStateFlow(UiState<DomainListData>())

    /**
     * The empty default keyword calls domainList with no filter. buy, add and del call load() with
     * this default, so after those actions listState holds the unfiltered list.
     */
    fun load(keyword: String = "") { launchState(listState) { Repository.domainList(keyword) } }
    fun loadMine() { launchState(mineState) { Repository.domainMine() } }

    fun buy(id: Int) {
        viewModelScope.launch {
            when (val r = Repository.domainBuy(id)) {
                is AppResult.Success -> { tip("购买成功"); load(); loadMine() }
                is AppResult.Failure -> tip(r.message, false)
            }
        }
    }

    /**
     * onOk runs only on success, before the reloads start; on failure only the error tip is shown.
     */
    fun add(domain: String, price: Double, desc: String, onOk: () -> Unit) {
        viewModelScope.launch {
            when (val r = Repository.domainAdd(domain, price, desc)) {
                is AppResult.Success -> { tip("域名已上架"); onOk(); loadMine(); load() }
                is AppResult.Failure -> tip(r.message, false)
            }
        }
    }

    fun del(id: Int) {
        viewModelScope.launch {
            when (val r = Repository.domainDel(id)) {
                is AppResult.Success -> { tip("已下架"); loadMine(); load() }
                is AppResult.Failure -> tip(r.message, false)
            }
        }
    }
}

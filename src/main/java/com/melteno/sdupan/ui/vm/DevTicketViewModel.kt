/*
 * Keeps developer tickets as observable state: a cached list, one selected ticket, and the
 * messages parsed from that ticket's content. Detail lookup searches the cached list first and
 * fetches the list only when the id is absent, saving that fetch as the list state so later
 * lookups reuse it. Submitting checks input locally, then forces a list reload on success.
 */
package com.melteno.sdupan.ui.vm

import androidx.lifecycle.viewModelScope
import com.melteno.sdupan.core.AppResult
import com.melteno.sdupan.data.model.DevList
import com.melteno.sdupan.data.model.DevTicket
import com.melteno.sdupan.data.model.TicketMessage
import com.melteno.sdupan.data.repo.DevRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * 开发者工单 ViewModel。
 */
class DevTicketViewModel : BaseViewModel() {

    val listState = MutableStateFlow(UiState<DevList<DevTicket>>())
    val detailState = MutableStateFlow(UiState<DevTicket>())
    val messagesState = MutableStateFlow<List<TicketMessage>>(emptyList())

    fun loadList(force: Boolean = false) {
        // Without force, a list that has already loaded is kept and no request is made;
        // refreshList skips this check.
        if (!force && listState.value.data != null) return
        launchState(listState) { DevRepository.ticketList() }
    }

    fun refreshList() = loadList(force = true)

    fun loadDetail(id: Int) {
        viewModelScope.launch {
            detailState.value = UiState(loading = true)
            // 优先用列表已有数据，找不到时再重新拉取列表。
            var item = listState.value.data?.list?.firstOrNull { it.id == id }
            // A miss may mean the cache is stale, so the list is fetched once; if the id is still
            // missing, it is reported as not found and not retried.
            if (item == null) {
                when (val r = DevRepository.ticketList()) {
                    is AppResult.Success -> {
                        listState.value = UiState(loading = false, data = r.data)
                        item = r.data.list.firstOrNull { it.id == id }
                    }
                    is AppResult.Failure -> {
                        // If the fetch fails, the list state is left as it was and only the detail
                        // state shows the error.
                        detailState.value = UiState(loading = false, error = r.message)
                        return@launch
                    }
                }
            }
            if (item == null) {
                detailState.value = UiState(loading = false, error = "工单不存在或已被删除")
            } else {
                detailState.value = UiState(loading = false, data = item)
                // Messages are replaced only when the ticket is found, so a failed lookup leaves
                // the previous ticket's messages in place.
                messagesState.value = DevRepository.parseMessages(item.content)
            }
        }
    }

    fun submit(title: String, content: String, onOk: () -> Unit) {
        // The blank check runs before launching, so whitespace-only input never reaches the
        // repository.
        if (title.isBlank() || content.isBlank()) {
            tip("请填写标题与内容", false); return
        }
        viewModelScope.launch {
            // On success, onOk runs before the forced refresh, and forcing keeps loadList's cache
            // check from skipping the reload.
            when (val r = DevRepository.ticketSubmit(title, content)) {
                is AppResult.Success -> { tip("工单已提交"); onOk(); refreshList() }
                is AppResult.Failure -> tip(r.message, false)
            }
        }
    }
}

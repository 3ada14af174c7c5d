/*
 * Holds screen state for rankings, announcements, help, tickets and developer keys, one UiState
 * flow each, filled by launchState with Repository calls. Ticket submission and key creation or
 * deletion report their AppResult through tip and, on success, re-run the matching load.
 */
package com.melteno.sdupan.ui.vm

import androidx.lifecycle.viewModelScope
import com.melteno.sdupan.core.AppResult
import com.melteno.sdupan.data.model.AnnouncementDetail
import com.melteno.sdupan.data.model.AnnouncementListData
import com.melteno.sdupan.data.model.DeveloperData
import com.melteno.sdupan.data.model.HelpData
import com.melteno.sdupan.data.model.RankListData
import com.melteno.sdupan.data.model.TicketListData
import com.melteno.sdupan.data.repo.Repository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class MiscViewModel : BaseViewModel() {
    val rankState = MutableStateFlow(UiState<RankListData>())
    val annState = MutableStateFlow(UiState<AnnouncementListData>())
    val annDetailState = MutableStateFlow(UiState<AnnouncementDetail>())
    val helpState = MutableStateFlow(UiState<HelpData>())
    val ticketState = MutableStateFlow(UiState<TicketListData>())
    val devState = MutableStateFlow(UiState<DeveloperData>())

    fun loadRank(type: String) {
        // Replaces the whole rank state with a loading one, so data for an earlier type is dropped
        // before the new request starts.
        rankState.value = UiState(loading = true)
        launchState(rankState) { Repository.ranking(type) }
    }
    fun loadAnnouncements() = launchState(annState) { Repository.announcementList() }
    fun loadAnnouncementDetail(id: Int) = launchState(annDetailState) { Repository.announcementDetail(id) }

    fun loadHelp() = launchState(helpState) { Repository.getHelp() }

    fun loadTickets() = launchState(ticketState) { Repository.ticketList() }
    fun submitTicket(title: String, content: String, onOk: () -> Unit) {
        // Blank input stops here with a tip, so no repository call is made and onOk never runs.
        if (title.isBlank() || content.isBlank()) { tip("请填写标题与内容", false); return }
        viewModelScope.launch {
            // On success onOk runs before loadTickets refreshes the list; on Failure only the
            // message is shown and ticketState is left unchanged.
            when (val r = Repository.ticketSubmit(title, content)) {
                is AppResult.Success -> { tip("工单已提交"); onOk(); loadTickets() }
                is AppResult.Failure -> tip(r.message, false)
            }
        }
    }

    fun loadDeveloper() = launchState(devState) { Repository.developerInfo() }
    fun createKey() {
        viewModelScope.launch {
            // The new key is not added locally; it appears once loadDeveloper refetches devState.
            when (val r = Repository.developerCreate()) {
                is AppResult.Success -> { tip("密钥已生成"); loadDeveloper() }
                is AppResult.Failure -> tip(r.message, false)
            }
        }
    }
    fun deleteKey(id: Int) {
        viewModelScope.launch {
            // As with createKey, the deletion shows only after devState is reloaded.
            when (val r = Repository.developerDelete(id)) {
                is AppResult.Success -> { tip("已删除"); loadDeveloper() }
                is AppResult.Failure -> tip(r.message, false)
            }
        }
    }
}

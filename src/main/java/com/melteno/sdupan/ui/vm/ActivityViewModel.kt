package com.melteno.sdupan.ui.vm

import androidx.lifecycle.viewModelScope
import com.melteno.sdupan.core.AppResult
import com.melteno.sdupan.data.model.ActivityData
import com.melteno.sdupan.data.model.LotteryResult
import com.melteno.sdupan.data.repo.Repository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/** 活动：页面加载、抽奖、答题排行。 */
class ActivityViewModel : BaseViewModel() {

    val state = MutableStateFlow(UiState<ActivityData>())
    val drawing = MutableStateFlow(false)

    fun load(force: Boolean = false) {
        // Cached page data is reused unless force is set.
        if (!force && state.value.data != null) return
        launchState(state) { Repository.activityInfo() }
    }

    fun draw(onResult: (LotteryResult) -> Unit) {
        // Taps are ignored while a draw is in flight.
        if (drawing.value) return
        viewModelScope.launch {
            drawing.value = true
            when (val r = Repository.activityLottery()) {
                is AppResult.Success -> { onResult(r.data); load(true) }
                is AppResult.Failure -> tip(r.message, false)
            }
            drawing.value = false
        }
    }

    fun loadRank() {
        viewModelScope.launch {
            val r = Repository.activityQuizRank()
            if (r is AppResult.Success) {
                // Rank replaces only the list in loaded page data; it waits for a page load in
                // flight, is dropped when no page data is held, and failures are silent.
                val cur = state.first { !it.loading }.data ?: return@launch
                state.value = state.value.copy(data = cur.copy(rank = r.data.list))
            }
        }
    }
}

/*
 * Keeps home data in one state flow; load skips fetching once data is present unless forced, and
 * refresh always forces a new getHome call.
 */
package com.melteno.sdupan.ui.vm

import com.melteno.sdupan.data.model.HomeData
import com.melteno.sdupan.data.repo.Repository
import kotlinx.coroutines.flow.MutableStateFlow

class HomeViewModel : BaseViewModel() {
    val state = MutableStateFlow(UiState<HomeData>())

    /** force=false：仅首次加载；force=true：刷新时强制重拉 */
    fun load(force: Boolean = false) {
        if (!force && state.value.data != null) return
        launchState(state) { Repository.getHome() }
    }

    fun refresh() = load(force = true)
}

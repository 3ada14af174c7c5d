/*
 * Keeps the device list in a state flow and sends block, kick-offline and delete requests to
 * Repository on viewModelScope. Each success shows a tip and then force-reloads the list. The one
 * exception is kicking the current device, which clears the stored auth and calls the callback
 * without reloading. Each failure shows only the returned message.
 */
package com.melteno.sdupan.ui.vm

import androidx.lifecycle.viewModelScope
import com.melteno.sdupan.core.AppResult
import com.melteno.sdupan.data.remote.DeviceItem
import com.melteno.sdupan.data.remote.SimpleListWrapper
import com.melteno.sdupan.data.repo.Repository
import com.melteno.sdupan.session.SessionStore
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class DeviceViewModel : BaseViewModel() {
    val listState = MutableStateFlow(UiState<SimpleListWrapper<DeviceItem>>())

    fun loadDevices(force: Boolean = false) {
        // Returns early once data is loaded unless force is set, so only refresh (which passes
        // true) or an empty state triggers a request.
        if (!force && listState.value.data != null) return
        launchState(listState) { Repository.deviceList() }
    }

    fun refresh() = loadDevices(true)

    /** target: 0=拉黑, 1=恢复 */
    fun toggleBlock(id: Int, current: Int) {
        viewModelScope.launch {
            // Flips the status: 0 becomes 1, and any other value becomes 0, so current 3 sends 0.
            val target = if (current == 0) 1 else 0
            when (val r = Repository.deviceBlock(id, target)) {
                is AppResult.Success -> { tip(if (target == 0) "已拉黑该设备" else "已恢复该设备"); refresh() }
                is AppResult.Failure -> tip(r.message, false)
            }
        }
    }

    /** 踢下线。若踢的是本机（isCurrent），清登录态并回调 onSelfKilled。 */
    fun kill(id: Int, isCurrent: Boolean, onSelfKilled: () -> Unit) {
        viewModelScope.launch {
            when (val r = Repository.deviceKill(id)) {
                is AppResult.Success -> {
                    if (isCurrent) {
                        // Auth is cleared before onSelfKilled runs, so the callback already sees a
                        // logged-out session.
                        SessionStore.clearAuth()
                        tip("本机已下线，请重新登录", false)
                        onSelfKilled()
                    } else { tip("该设备已下线"); refresh() }
                }
                is AppResult.Failure -> tip(r.message, false)
            }
        }
    }

    fun remove(id: Int) {
        viewModelScope.launch {
            when (val r = Repository.deviceDelete(id)) {
                is AppResult.Success -> { tip("记录已删除"); refresh() }
                is AppResult.Failure -> tip(r.message, false)
            }
        }
    }
}

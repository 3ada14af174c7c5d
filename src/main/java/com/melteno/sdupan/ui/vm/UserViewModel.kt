/*
 * Holds the user profile, console data, menu counts and check-in info as StateFlows for the UI,
 * all filled from Repository calls. The load methods fetch only when forced or when nothing is
 * cached yet. The silent refreshes write successful data directly. When SessionStore.autoLogout
 * accepts a failure message, they clear both the user and console state. Check-in and profile
 * updates try Repository first. Only if that fails and an apiKey is set do they fall back to
 * DevRepository, reporting the outcome through tip.
 */
package com.melteno.sdupan.ui.vm

import androidx.lifecycle.viewModelScope
import com.melteno.sdupan.core.AppResult
import com.melteno.sdupan.data.model.CheckinInfo
import com.melteno.sdupan.data.model.ConsoleData
import com.melteno.sdupan.data.model.MenuCount
import com.melteno.sdupan.data.model.UserInfo
import com.melteno.sdupan.data.repo.DevRepository
import com.melteno.sdupan.data.repo.Repository
import com.melteno.sdupan.session.SessionStore
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class UserViewModel : BaseViewModel() {
    val userState = MutableStateFlow(UiState<UserInfo>())
    val consoleState = MutableStateFlow(UiState<ConsoleData>())
    val menuState = MutableStateFlow(MenuCount())
    val checkinState = MutableStateFlow(UiState<CheckinInfo>())

    /**
     * The request is skipped when user data is already present, unless force is true.
     */
    fun loadUser(force: Boolean=false) { if(force||userState.value.data==null) launchState(userState){ Repository.userInfo() } }
    /**
     * A failure that does not trigger auto-logout leaves the current user state untouched, so no
     * error is surfaced.
     */
    fun refreshUserSilently() { viewModelScope.launch { when(val r=Repository.userInfo()){ is AppResult.Success->userState.value=UiState(data=r.data); is AppResult.Failure->{ if(SessionStore.autoLogout(r.message)) { userState.value=UiState(); consoleState.value=UiState() } } } } }
    // 静默刷新用户信息（不展示 loading），并通过回调返回结果，失败时返回 null
    fun refreshUser(onDone: (UserInfo?) -> Unit = {}) { viewModelScope.launch { when(val r=Repository.userInfo()){ is AppResult.Success -> { userState.value = UiState(data=r.data); onDone(r.data) }; is AppResult.Failure -> onDone(null) } } }

    fun loadConsole(force: Boolean=false) { if(force||consoleState.value.data==null) launchState(consoleState){ Repository.console() } }
    fun refreshConsoleSilently() { viewModelScope.launch { when(val r=Repository.console()){ is AppResult.Success->consoleState.value=UiState(data=r.data); is AppResult.Failure->{
        // 触发自动登出 -> 清空状态；其它错误：若已有数据则保留旧值，否则才显示错误。
        val msg = r.message
        val auto = SessionStore.autoLogout(msg)
        if(auto){ consoleState.value=UiState(); userState.value=UiState() }
        else if(consoleState.value.data==null){ consoleState.value=UiState(error=msg) }
    } } } }

    // 完全清空所有状态
    fun reset() { userState.value = UiState(); consoleState.value = UiState(); menuState.value = MenuCount(); checkinState.value = UiState() }

    /**
     * With force, the silent refreshes run and keep old data on ordinary errors; without it, only
     * missing data is fetched. The menu counts are reloaded in both cases.
     */
    fun refreshAll(force: Boolean=true) { if(force){ refreshUserSilently(); refreshConsoleSilently() } else { loadUser(); loadConsole() }; loadMenuCount() }

    /**
     * Failures are ignored, so menuState keeps its previous counts.
     */
    fun loadMenuCount() { viewModelScope.launch { val r=Repository.menuCount(); if(r is AppResult.Success) menuState.value=r.data } }

    fun loadCheckinInfo() { launchState(checkinState){ Repository.checkinInfo() } }

    fun checkin() { viewModelScope.launch {
        val official = Repository.checkin()
        if (official is AppResult.Success) {
            tip("签到成功，+${official.data.points} 积分")
            // Each refresh launches its own coroutine, so the order in which they finish is not
            // fixed.
            refreshConsoleSilently(); refreshUserSilently(); return@launch
        }
        // Without an apiKey there is no fallback; the official error message is shown, or the
        // generic text when there is none.
        if (SessionStore.apiKey.isBlank()) {
            tip((official as? AppResult.Failure)?.message ?: "签到失败", false); return@launch
        }
        when (val d = DevRepository.checkin()) {
            is AppResult.Success -> { tip("签到成功，+${d.data.points} 积分"); refreshConsoleSilently(); refreshUserSilently() }
            is AppResult.Failure -> tip((official as? AppResult.Failure)?.message ?: d.message, false)
        }
    } }

    fun updateProfile(name: String, qq: String, address: String) { viewModelScope.launch {
        val official = Repository.userUpdate(name, qq, address)
        if (official is AppResult.Success) {
            userState.value = UiState(data = official.data)
            // Keeps the session nickname in step with the saved profile.
            SessionStore.nickname = official.data.nickname
            tip("保存成功"); return@launch
        }
        if (SessionStore.apiKey.isBlank()) {
            tip((official as? AppResult.Failure)?.message ?: "保存失败", false); return@launch
        }
        when (val d = DevRepository.userUpdate(name, qq, address)) {
            is AppResult.Success -> {
                // The fallback's returned data is not used; the nickname comes from the input when
                // it is non-blank, and the profile is refetched silently.
                if (name.isNotBlank()) SessionStore.nickname = name
                tip("保存成功"); refreshUserSilently()
            }
            is AppResult.Failure -> tip((official as? AppResult.Failure)?.message ?: d.message, false)
        }
    } }
}

/*
 * Runs login, registration and logout for the screens, and publishes each flow's progress as
 * StateFlows they observe. Both login paths finish the same way: writeProfile copies the profile
 * into SessionStore, loginState receives it, markLoggedIn increments loginTick and updates
 * SessionStore, and then the caller's onOk runs. Credential login writes the entered key and
 * secret into SessionStore before calling Repository.userInfo. On a Failure it puts the previous
 * pair back. All network work runs in viewModelScope coroutines.
 */
package com.melteno.sdupan.ui.vm

import androidx.lifecycle.viewModelScope
import com.melteno.sdupan.core.AppResult
import com.melteno.sdupan.data.model.UserInfo
import com.melteno.sdupan.data.repo.DevRepository
import com.melteno.sdupan.data.repo.Repository
import com.melteno.sdupan.session.SessionStore
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class AuthViewModel : BaseViewModel() {
    val loginState = MutableStateFlow(UiState<UserInfo?>())
    val registerState = MutableStateFlow(UiState<Int?>())

    /** 最近一次成功登录所用的渠道。 */
    val loginChannel = MutableStateFlow("")

    /** 登录成功的递增标记，界面监听它以触发跳转。 */
    val loginTick = MutableStateFlow(0)

    /**
     * Incrementing, rather than setting a fixed value, gives each successful login a new value;
     * StateFlow drops repeats of an equal value, so collectors would miss a repeated constant.
     */
    private fun markLoggedIn() {
        loginTick.value = loginTick.value + 1
        SessionStore.markLoginSuccess()
    }

    /** 清掉停留的失败提示，保留 loading 状态与数据不被覆盖。 */
    fun clearLoginError() {
        if (loginState.value.error != null) {
            loginState.value = loginState.value.copy(error = null)
        }
    }

    /** 账号+密码登录；成功后尝试拉取完整用户信息，拉取失败则沿用登录响应中的资料。 */
    fun login(account: String, password: String, onOk: () -> Unit) {
        // The blank check runs on the untrimmed input, so whitespace-only fields are rejected
        // before any request. Only the account is trimmed; the password is sent exactly as typed.
        if (account.isBlank() || password.isBlank()) {
            val msg = "请输入账号和密码"
            loginState.value = UiState(false, null, msg); tip(msg, false); return
        }
        val trimmedAccount = account.trim()
        viewModelScope.launch {
            loginState.value = UiState(loading = true)
            val r = DevRepository.login(trimmedAccount, password)
            if (r is AppResult.Success) {
                loginChannel.value = "备用动作"
                // 先用登录响应里的字段组装一份资料作为兜底。
                val seed = UserInfo(
                    id = r.data.userId,
                    username = r.data.username,
                    nickname = r.data.nickname,
                    balance = r.data.balance,
                    points = r.data.points
                )
                // If the profile request returns anything other than Success, the seed built from
                // the login response is used instead, so this second call can never turn a
                // successful login into a failure.
                val profile = (Repository.userInfo() as? AppResult.Success)?.data ?: seed
                writeProfile(profile)
                loginState.value = UiState(data = profile)
                tip("登录成功")
                // markLoggedIn runs after writeProfile and the loginState update, so a screen
                // reacting to loginTick already finds the profile stored.
                markLoggedIn()
                onOk()
            } else if (r is AppResult.Failure) {
                // An empty message gets the generic text from ifBlank below.
                val raw = r.message
                // SessionStore receives the raw server message before that message is rewritten
                // for display.
                SessionStore.autoLogout(raw)
                // 命中"账号或密码"类错误时，加一段"账号是注册时填写的"提示，
                // 避免用户填错身份再找不到原因。
                val msg = if (raw.contains("账号或密码") || raw.contains("密码错误"))
                    "$raw（账号是注册时填写的登录账号，不是昵称、QQ 号或邮箱）"
                else raw.ifBlank { "登录失败，请稍后重试" }
                loginState.value = UiState(false, null, msg); tip(msg, false)
            }
        }
    }

    /** 备选登录：直接用 Key + Secret 凭证校验，失败时恢复原有凭证。 */
    fun loginWithCredentials(rawKey: String, rawSecret: String, onOk: () -> Unit) {
        val key = rawKey.trim()
        val secret = rawSecret.trim()
        if (key.isBlank() || secret.isBlank()) {
            val msg = "请把 Key 与 Secret 都填上（缺一个都无法签名）"
            loginState.value = UiState(false, null, msg); tip(msg, false); return
        }
        viewModelScope.launch {
            loginState.value = UiState(loading = true)
            // The earlier key and secret are saved here so that a rejected pair can be undone.
            val backupKey = SessionStore.apiKey
            val backupSecret = SessionStore.apiSecret
            SessionStore.apiKey = key
            SessionStore.apiSecret = secret
            // The only validation of the new key and secret is whether this profile request
            // returns Success.
            val r = Repository.userInfo()
            if (r is AppResult.Success) {
                writeProfile(r.data)
                loginState.value = UiState(data = r.data)
                loginChannel.value = "备用动作"
                tip("凭证校验通过，已登录")
                markLoggedIn()
                onOk()
            } else if (r is AppResult.Failure) {
                SessionStore.apiKey = backupKey
                SessionStore.apiSecret = backupSecret
                loginState.value = UiState(false, null, r.message); tip(r.message, false)
            }
        }
    }

    /** 把 UserInfo 中非空的 id/username/nickname/avatar 写回 SessionStore，其余不动。 */
    private fun writeProfile(u: UserInfo) {
        // Zero and blank values count as absent. A sparse profile, such as a login seed with no
        // avatar, therefore never erases a field that is already stored.
        if (u.id != 0) SessionStore.userId = u.id
        if (u.username.isNotBlank()) SessionStore.username = u.username
        if (u.nickname.isNotBlank()) SessionStore.nickname = u.nickname
        if (u.avatar.isNotBlank()) SessionStore.avatar = u.avatar
    }

    fun register(name: String, user: String, password: String, repassword: String, qq: String, mail: String, onOk: () -> Unit) {
        // The checks run in order and stop at the first failure. For example, a password of "abc"
        // with a different repassword reports the mismatch, not the length. Mail is the only
        // optional field.
        if (name.isBlank() || user.isBlank() || password.isBlank() || qq.isBlank()) { tip("请填写完整信息", false); return }
        if (password != repassword) { tip("两次输入的密码不一致", false); return }
        if (password.length < 6) { tip("密码长度至少 6 位", false); return }
        viewModelScope.launch {
            registerState.value = UiState(loading = true)
            val r = Repository.register(name.trim(), user.trim(), password, repassword, qq.trim(), mail.trim())
            // On success, registerState holds the new user id, but no session is created; the user
            // still has to log in.
            if (r is AppResult.Success) { registerState.value = UiState(data = r.data.userId); tip("注册成功，请登录"); onOk() }
            else if (r is AppResult.Failure) { registerState.value = UiState(false, null, r.message); tip(r.message, false) }
        }
    }

    /** 先通知服务端退出，再清空本地凭证。 */
    fun logout(onDone: () -> Unit) {
        viewModelScope.launch {
            // The reply is not inspected, so local credentials are cleared whatever the server
            // answers.
            DevRepository.logout()
            SessionStore.clearAuth()
            tip("已退出登录")
            onDone()
        }
    }
}

/*
 * Runs a QR-code login as a state machine whose only output is the state flow. A decoded string
 * becomes a token through extractToken. onDecoded then either asks for confirmation, when
 * SessionStore holds a credential, or registers this device directly. confirmAuthorize calls
 * qrConfirm, and on failures whose message reads like a missing, invalid or expired code it falls
 * back to submitScan. submitScan registers the device and starts polling with the secret the
 * server returned, while reset cancels that poll and restores the idle state.
 */
package com.melteno.sdupan.ui.vm

import androidx.lifecycle.viewModelScope
import com.melteno.sdupan.core.AppResult
import com.melteno.sdupan.data.repo.Repository
import com.melteno.sdupan.session.SessionStore
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * 扫码登录状态机。
 *
 * 安全要点：客户端只从二维码提取 token，绝不解析/读取任何用户 id。
 *  - idle：等待扫码。
 *  - confirm：已登录本机快捷令牌 → 二次确认后授权（引导式授权）。
 *  - working→waiting→done/failed：把本机扫进二维码池，轮询直至网页端确认或过期。
 * 码不存在 / 未登录 → 回退／提示（token 是不透明串，客户端不知道是不是快捷码）。
 */
class ScanViewModel : BaseViewModel() {

    /**
     * Transitions replace the whole ScanUiState, so earlier messages do not carry over; only the
     * Working step in confirmAuthorize copies the previous state.
     */
    val state = MutableStateFlow(ScanUiState())

    private var pollJob: Job? = null

    /** 从二维码文本里提取授权 token：优先 `token=` 查询参数，否则把整串当 token。不解析任何 id。 */
    fun extractToken(raw: String): String {
        val s = raw.trim()
        if (s.isBlank()) return ""
        // Example: "login?token=abc123" yields "abc123". Optional quotes around key and value also
        // let a fragment like &"token"="abcd" match, with 4–128 allowed characters.
        Regex("""[?&]"?token"?="?([A-Za-z0-9._-]{4,128})"?""").find(s)?.let { return it.groupValues[1] }
        // Without a token parameter the whole string must be 6–128 of the same characters, so a
        // bare "abcd" returns empty here though it passes after token=, and any space or slash
        // also gives empty.
        return if (s.matches(Regex("[A-Za-z0-9._-]{6,128}"))) s else ""
    }

    /** 回到取景器（重扫或取消结果）。 */
    fun reset() {
        // Cancelling first keeps a running poll from writing Done or Failed over the fresh idle
        // state.
        pollJob?.cancel(); pollJob = null
        state.value = ScanUiState()
    }

    /** 识别到二维码后调用。 */
    fun onDecoded(raw: String) {
        // Only Idle accepts a decode, so a scanner reporting the same code repeatedly is ignored
        // until reset.
        if (state.value.phase != ScanPhase.Idle) return  // 已在处理中，忽略重复解码
        val token = extractToken(raw)
        if (token.isBlank()) {
            state.value = ScanUiState(phase = ScanPhase.Failed, message = "这不是官网的登录二维码，请对准网页/电脑端上的二维码重试")
            return
        }
        // 本权威网站令牌可写 → 已登录快捷帐号：进入引导式二次确认。
        // 「确认」成功说明码属于本站；若码不存在/过期/未登录，再回退到登记流程（不裸信任、不盲授权）。
        if (SessionStore.hasCredential()) {
            // The token is kept in state for confirmAuthorize to read; nothing reaches the server
            // until the user confirms.
            state.value = ScanUiState(ScanPhase.Confirm, token,
                "允许这次登录？确认后网页官网 / 电脑端会立即登录成功。", true)
        } else {
            submitScan(token)  // 未用快捷帐号登录：登记本机二维码登录
        }
    }

    /** 确认授权：把本机写令牌授权给扫码人的网页 session。 */
    fun confirmAuthorize() {
        val token = state.value.token
        // With no stored token nothing is sent and the screen returns to the viewfinder.
        if (token.isBlank()) { reset(); return }
        viewModelScope.launch {
            state.value = state.value.copy(phase = ScanPhase.Working, message = "正在确认…")
            when (val r = Repository.qrConfirm(token, SessionStore.deviceId)) {
                is AppResult.Success -> state.value = ScanUiState(
                    phase = ScanPhase.Done, token = token,
                    message = "已确认登录，网页官网 / 电脑端会自动跳转进入")
                is AppResult.Failure -> {
                    // 二维码不存在 / 过期 / 未登录：可能是「登记二维码」（登录页码或设备配对码），
                    // 不是已授权的 App 令牌——按登记流程处理，而非报错
                    val m = r.message
                    // Matching uses substrings of the server's message text, so only these
                    // phrasings reroute to registration; any other failure text is shown as is.
                    if (m.contains("二维码不存在") || m.contains("无效") || m.contains("已过期") ||
                        m.contains("过期") || m.contains("未找到")) {
                        submitScan(token)
                    } else {
                        state.value = ScanUiState(phase = ScanPhase.Failed, token = token, message = m)
                    }
                }
            }
        }
    }

    private fun submitScan(token: String) {
        viewModelScope.launch {
            state.value = ScanUiState(phase = ScanPhase.Working, token = token, message = "正在登记本机…")
            when (val r = Repository.qrDeviceScan(token, SessionStore.deviceId, SessionStore.deviceName)) {
                is AppResult.Success -> {
                    state.value = ScanUiState(phase = ScanPhase.Waiting, token = token,
                        message = "已识别，请到网页上点「授权登录」")
                    // Polling starts only after registration succeeds, using the scanSecret
                    // returned by that same call.
                    startPolling(token, r.data.scanSecret)
                }
                is AppResult.Failure -> {
                    val m = r.message
                    state.value = ScanUiState(
                        phase = ScanPhase.Failed, token = token,
                        message = if (m.contains("二维码不存在")) {
                            // With a credential, confirm has already failed as well, so the code
                            // is reported as stale or foreign; without one, the user is told to
                            // sign in first.
                            if (SessionStore.hasCredential())
                                "这个二维码已失效或不属于本站，请在网页 / 电脑端刷新后重新生成再扫。"
                            else
                                "这个码不是「手机快捷登录」码。请先用账号密码登录本机，再用右上角「扫一扫」扫一次即可放行。"
                        } else m)
                }
            }
        }
    }

    private fun startPolling(token: String, scanSecret: String) {
        // Cancelling any earlier poll keeps a single loop writing to state.
        pollJob?.cancel()
        pollJob = viewModelScope.launch {
            // The window is five minutes of wall-clock time, and the first request comes only
            // after the first delay.
            val deadline = System.currentTimeMillis() + 5 * 60_000L
            var delayMs = 4_000L
            while (isActive && System.currentTimeMillis() < deadline) {
                delay(delayMs)
                // Failures stretch the wait 4 s → 6 s → 9 s → 10 s, then stay at the 10 s cap.
                when (val r = Repository.qrDevicePoll(token, scanSecret)) {
                    is AppResult.Success -> {
                        // Any success resets the interval, and statuses other than confirmed or
                        // rejected simply keep the loop going.
                        delayMs = 4_000L
                        when (r.data.status) {
                            "confirmed" -> {
                                state.value = ScanUiState(
                                    phase = ScanPhase.Done, token = token,
                                    message = if (r.data.permanent) "登录成功，本机凭证永久有效" else "登录成功"
                                )
                                tip("登录成功")
                                return@launch
                            }
                            "rejected" -> {
                                state.value = ScanUiState(phase = ScanPhase.Failed, token = token,
                                    message = "网页端拒绝了本次登录，请刷新二维码后重试")
                                return@launch
                            }
                        }
                    }
                    // 失败时按 1.5 倍退避，上限 10 秒
                    is AppResult.Failure -> delayMs = (3L * delayMs / 2L).coerceAtMost(10_000L)
                }
            }
            // Reached when the deadline passes; only a state still in Waiting becomes the expiry
            // failure, so a state set elsewhere meanwhile is kept.
            if (state.value.phase == ScanPhase.Waiting) {
                state.value = ScanUiState(phase = ScanPhase.Failed, token = token,
                    message = "二维码已过期，请在网页端刷新后重新扫码")
            }
        }
    }
}

package com.melteno.sdupan.ui.vm

/**
 * 扫码登录页状态。
 */
data class ScanUiState(
    val phase: ScanPhase = ScanPhase.Idle,
    val token: String = "",
    val message: String = "",
    val alreadyLoggedIn: Boolean = false
)

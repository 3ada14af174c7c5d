package com.melteno.sdupan.ui.vm

// 扫码登录流程的阶段。
enum class ScanPhase { Idle, Confirm, Working, Waiting, Done, Failed }

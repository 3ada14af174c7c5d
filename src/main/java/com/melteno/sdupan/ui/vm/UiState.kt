package com.melteno.sdupan.ui.vm

/**
 * 通用状态：加载中 / 数据 / 错误。
 */
data class UiState<T>(val loading: Boolean = false, val data: T? = null, val error: String? = null)

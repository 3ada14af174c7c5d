package com.melteno.sdupan.ui.vm

/**
 * 资源站状态。
 */
data class SourceState(
    val hasToken: Boolean = false,
    val hasKey: Boolean = false,
    val officialAlive: Boolean = true,
    val officialError: String? = null,
    val devError: String? = null,
) { val anyConfigured: Boolean get() = hasToken || hasKey }

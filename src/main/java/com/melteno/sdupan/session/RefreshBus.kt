/*
 * Keeps two shared StateFlows: a counter that screens watch to know when to reload, and the
 * selected tab index, which starts at -1 before any tab is set.
 */
package com.melteno.sdupan.session

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * 全局刷新总线。变更成功后调用 [bump] 推一个脉冲，
 * 监听 [tick] 的页面据此刷新。
 */
object RefreshBus {
    private val _tick = MutableStateFlow(0)
    val tick: StateFlow<Int> = _tick

    /** 当前激活的导航 tab 索引；初始为 -1。 */
    private val _activeTab = MutableStateFlow(-1)
    val activeTab: StateFlow<Int> = _activeTab

    fun setActiveTab(index: Int) {
        // 仅在索引变化时更新
        if (_activeTab.value != index) _activeTab.value = index
    }

    fun bump() {
        // Each call stores a new value, and StateFlow skips repeated equal values, so raising the
        // count ensures watchers see a change.
        _tick.value = _tick.value + 1
    }
}

package com.melteno.sdupan.ui.screens

import com.melteno.sdupan.data.model.DevHost

/** Maps a lazy list index to the key of the host at that position. */
class DevHostItemKey(
    private val key: (DevHost) -> Any,
    private val items: List<DevHost>,
) : (Int) -> Any {
    /**
     * An index outside items throws. Keys must stay unique per host.
     */
    override fun invoke(index: Int): Any = key.invoke(items[index])
}

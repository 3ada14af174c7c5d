package com.melteno.sdupan.ui.screens

import com.melteno.sdupan.data.model.DevHost

/** Maps a lazy list index to the content type of the host at that position. */
class DevHostItemContentType(
    private val contentType: (DevHost) -> Any?,
    private val items: List<DevHost>,
) : (Int) -> Any? {
    /**
     * An index outside items throws. Hosts sharing a type can reuse compositions.
     */
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}

package com.melteno.sdupan.ui.screens

import com.melteno.sdupan.data.model.DevHost

/** Default content type for host list items: none. */
object NoContentType : (DevHost) -> Nothing? {
    /**
     * Null puts every host under one shared, untyped content type.
     */
    override fun invoke(item: DevHost): Nothing? = null
}

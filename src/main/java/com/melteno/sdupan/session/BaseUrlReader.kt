/*
 * Reads the stored base URL once, as raw text.
 */
package com.melteno.sdupan.session

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

private class BaseUrlReader {
    /**
     * A missing key yields an empty string, with no default or normalization.
     */
    suspend fun read(): String =
        SessionStore.store.data.map { it[SessionStore.KEY_BASE_URL].orEmpty() }.first()
}

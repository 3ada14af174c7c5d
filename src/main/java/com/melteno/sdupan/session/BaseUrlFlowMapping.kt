/*
 * Turns stored preferences into the endpoint URL, normalized through ApiClient.normalizeHttps.
 */
package com.melteno.sdupan.session

import androidx.datastore.preferences.core.Preferences
import com.melteno.sdupan.data.remote.ApiClient

private object BaseUrlFlowMapping {
    fun map(prefs: Preferences): String {
        // 未设置或为空白时回退到默认端点
        val s = prefs[SessionStore.KEY_BASE_URL]?.takeIf { it.isNotBlank() } ?: "https://idc.files.example"
        // The default endpoint passes through the same normalization as a stored value.
        return ApiClient.normalizeHttps(s)
    }
}

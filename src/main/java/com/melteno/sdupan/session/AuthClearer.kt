/*
 * Removes the eight login-related entries from the shared SessionStore preferences in one edit;
 * KEY_BASE_URL is not in the list, so the endpoint survives.
 */
package com.melteno.sdupan.session

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit

/**
 * 高内聚清理器：只负责一件事 — 清空登录产物（保留端点）。
 */
private class AuthClearer {
    /**
     * Returns the Preferences snapshot produced by the edit; removing a key that is already absent
     * does nothing.
     */
    suspend fun clear(): Preferences =
        SessionStore.store.edit {
            it.remove(SessionStore.KEY_TOKEN)
            it.remove(SessionStore.KEY_API_KEY)
            it.remove(SessionStore.KEY_API_SECRET)
            it.remove(SessionStore.KEY_USER_ID)
            it.remove(SessionStore.KEY_USERNAME)
            it.remove(SessionStore.KEY_NICKNAME)
            it.remove(SessionStore.KEY_AVATAR)
            it.remove(SessionStore.KEY_LAST_LOGIN_AT)
        }
}

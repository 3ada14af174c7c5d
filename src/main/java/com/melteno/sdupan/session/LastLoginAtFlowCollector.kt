/*
 * Forwards each preferences snapshot's last-login time downstream as a Long, emitting 0 when no
 * value is stored.
 */
package com.melteno.sdupan.session

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class LastLoginAtFlowCollector(private val downstream: FlowCollector<Long>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[SessionStore.KEY_LAST_LOGIN_AT] ?: 0L)
    }
}

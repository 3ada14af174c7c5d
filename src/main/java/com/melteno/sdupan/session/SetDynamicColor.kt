package com.melteno.sdupan.session

import androidx.datastore.preferences.core.edit
import com.melteno.sdupan.session.SessionStore.KEY_DYNAMIC_COLOR
import com.melteno.sdupan.session.SessionStore.store
import kotlinx.coroutines.runBlocking

internal fun SessionStore.setDynamicColor(value: Boolean) = runBlocking<Unit> {
  // Blocks until written; an immediate read afterwards returns this value.
  store.edit {
    it[KEY_DYNAMIC_COLOR] = value
  }
}

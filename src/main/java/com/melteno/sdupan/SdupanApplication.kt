/*
 * Initializes SessionStore at process start, before MainActivity collects its flows.
 */
package com.melteno.sdupan

import android.app.Application
import com.melteno.sdupan.session.SessionStore

/**
 * 全局 Application.
 */
class SdupanApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        SessionStore.init(this)
    }
}

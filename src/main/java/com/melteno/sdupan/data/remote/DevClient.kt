/*
 * Builds a Retrofit client for DevApiService from the session's base URL. It keeps that client
 * until the base changes or invalidate() clears it, so service() calls reuse one Retrofit per
 * base.
 */
package com.melteno.sdupan.data.remote

import com.melteno.sdupan.session.SessionStore
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object DevClient {
    private const val DEFAULT_BASE = "https://panel.example"
    private const val API_PATH = "/app/api/"

    @Volatile
    private var retrofit: Retrofit? = null
    @Volatile
    private var cachedBaseUrl: String = ""

    @Synchronized
    fun service(): DevApiService {
        // 使用会话中的 baseUrl，为空时回退到 DEFAULT_BASE
        val base = ApiClient.normalizeHttps(SessionStore.baseUrl).trimEnd('/').let {
            if (it.isBlank()) DEFAULT_BASE else it
        }
        // baseUrl 变化时重建 Retrofit
        // service() holds the object's lock, so threads racing on a new base build only one
        // Retrofit.
        if (retrofit == null || cachedBaseUrl != base) {
            retrofit = Retrofit.Builder()
                .baseUrl(base + API_PATH)
                .client(ApiClient.okHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
            cachedBaseUrl = base
        }
        return retrofit!!.create(DevApiService::class.java)
    }

    @Synchronized
    fun invalidate() {
        // Nulling retrofit makes the next service() call rebuild, even if the base is unchanged.
        retrofit = null
        cachedBaseUrl = ""
    }
}

/*
 * Hosts an in-app WebView that either opens a URL with GET or posts form fields to it, plus the
 * helpers that carry those fields as text. encodeFields builds the urlencoded body used for the
 * POST, and decodeFields turns such text back into a map.
 */
package com.melteno.sdupan.ui.screens

import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.navigation.NavHostController
import java.net.URLDecoder
import java.net.URLEncoder

/** 内置网页：GET 直接打开 url，POST 以表单提交 postFields（控制面板登录 / 在线支付）。 */
@Composable
fun WebScreen(navController: NavHostController, url: String, title: String, method: String, postFields: Map<String, String>) {
    PageShell(title, navController) {
        AndroidView(
            factory = { ctx ->
                WebView(ctx).apply {
                    settings.javaScriptEnabled = true
                    settings.domStorageEnabled = true
                    webViewClient = WebViewClient()
                    // The method check ignores case, and any value other than POST loads with GET.
                    // The load happens inside factory, so it runs once when the view is created
                    // and later changes to url do not reload it.
                    if (method.equals("POST", true)) postUrl(url, encodeFields(postFields).toByteArray())
                    else loadUrl(url)
                }
            },
            modifier = Modifier.fillMaxSize(),
        )
    }
}

/** 表单字段 -> application/x-www-form-urlencoded 文本；decodeFields 是它的逆。 */
fun encodeFields(fields: Map<String, String>): String =
    fields.entries.joinToString("&") { URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value, "UTF-8") }

/**
 * Empty segments, as in "a=1&&b=2", are dropped. A segment without '=' becomes a key with an empty
 * value, and a repeated key keeps its last value.
 */
fun decodeFields(s: String): Map<String, String> =
    s.split('&').filter { it.isNotEmpty() }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
    }

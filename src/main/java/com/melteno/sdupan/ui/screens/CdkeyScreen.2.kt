package com.melteno.sdupan.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material.icons.filled.History
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melteno.sdupan.ui.components.EmptyState
import com.melteno.sdupan.ui.components.GlassCard
import com.melteno.sdupan.ui.components.titleColor
import com.melteno.sdupan.ui.theme.LocalAccent
import com.melteno.sdupan.ui.theme.TextMuted
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)
@Composable
fun CdkeyScreen(api: BaiduApi, onBack: () -> Unit, toast: (String) -> Unit) {
    val scope = rememberCoroutineScope()
    // Remembered so the formatter is not rebuilt on every recomposition; the pattern has no year.
    val fmt = remember { SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()) }
    var history by remember { mutableStateOf<List<Cdkey.Entry>>(emptyList()) }
    var loading by remember { mutableStateOf(false) }
    var input by remember { mutableStateOf("") }
    var redeeming by remember { mutableStateOf(false) }
    // Each call replaces history with a fresh fetch, and the spinner hides the old list until it
    // returns.
    fun reload() { scope.launch(Dispatchers.IO) { loading = true; history = Cdkey.fetchHistory(api); loading = false } }
    fun redeem() {
        // Only surrounding whitespace is trimmed; case is kept because keys are case-sensitive.
        // Blank input returns without a toast.
        val key = input.trim(); if (key.isBlank()) return
        // Set before the launch so the button disables on this same click, blocking a second
        // submit while the request is pending.
        redeeming = true
        scope.launch(Dispatchers.IO) {
            val (ok, msg) = Cdkey.redeem(api, key)
            redeeming = false; toast(msg)
            // On success the input is cleared and history refetched; on failure the key stays so
            // it can be corrected.
            if (ok) { input = ""; reload() }
        }
    }
    // Keyed on Unit, so history loads once each time the screen enters composition, not on
    // recomposition.
    LaunchedEffect(Unit) { reload() }
    PromptPage(
        title = "卡密兑换",
        desc = "兑换卡密可获得网盘容量、VIP 天数等权益，每张卡密仅可使用一次",
        subtitle = null,
        value = input,
        onValueChange = { input = it },
        placeholder = "粘贴卡密，示例：XW8R-eITQ-z9qV-SwDw",
        hint = { Text("请输入卡密（区分大小写）", color = TextMuted, fontSize = 13.sp) },
        icon = {
            Icon(Icons.Filled.CardGiftcard, null, Modifier.size(20.dp), tint = LocalAccent.current)
        },
        buttonText = if (redeeming) "兑换中..." else "立即兑换",
        onSubmit = { redeem() },
        onBack = onBack,
        buttonEnabled = !redeeming,
    ) {
        item {
            GlassCard(Modifier.fillMaxWidth(), cornerRadius = 14.dp) {
                Text("使用说明", color = titleColor(), fontSize = 13.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(8.dp))
                InfoLine("1","卡密由官方活动、充值赠送或转让市场获得")
                InfoLine("2","每张卡密仅可兑换一次，兑换后立即到账")
                InfoLine("3","如卡密无效或已被使用，请提交工单联系客服")
            }
        }
        if (loading) item {
            Box(Modifier.fillMaxWidth().height(120.dp), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = LocalAccent.current)
            }
        } else if (history.isEmpty()) item {
            EmptyState("暂无兑换记录", icon = Icons.Filled.History)
        } else items(history, key = { it.id }) { e -> CdkeyRecordRow(e, fmt) }
        item { Spacer(Modifier.height(20.dp)) }
    }
}

@Composable
fun InfoLine(index: String, text: String) {
    Row(Modifier.padding(vertical = 2.dp)) {
        Text("$index.", color = LocalAccent.current, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.width(6.dp))
        Text(text, color = TextMuted, fontSize = 12.sp)
    }
}

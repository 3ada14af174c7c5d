package com.melteno.sdupan.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melteno.sdupan.data.model.DevKey
import com.melteno.sdupan.data.model.DeveloperData
import com.melteno.sdupan.ui.components.GlassCard
import com.melteno.sdupan.ui.theme.danger
import com.melteno.sdupan.ui.theme.success
import com.melteno.sdupan.ui.theme.textMuted
import com.melteno.sdupan.ui.vm.MiscViewModel

// A blank configured base falls back to the default endpoint; missing data copies an empty string.
private fun copyBaseUrl(clipboard: ClipboardManager, data: DeveloperData?) {
    clipboard.setText(AnnotatedString(data?.base?.let { it.ifBlank { "https://idc.example/api/" } } ?: ""))
}

@Composable
private fun LazyItemScope.keyItem(
    keys: List<DevKey>,
    clipboard: ClipboardManager,
    reveal: MutableState<Set<Int>>,
    confirmDel: MutableState<DevKey?>,
    i: Int,
) {
    // i must be a valid index into keys, or this throws.
    val k = keys[i]
    // reveal holds the ids of keys shown in full. Toggling assigns a new set instead of mutating
    // the old one, so the state change is seen and the row recomposes. Copy always takes the full
    // key, even while it is masked. Delete only records the pending key, and removal waits for
    // confirmation.
    KeyRow(
        key = k,
        revealed = k.id in reveal.value,
        onToggleReveal = { reveal.value = if (k.id in reveal.value) reveal.value - k.id else reveal.value + k.id },
        onCopy = { clipboard.setText(AnnotatedString(k.apiKey)) },
        onDelete = { confirmDel.value = k },
    )
}

@Composable
private fun deleteConfirmContent(cd: DevKey) {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text("确定删除密钥「${cd.name.ifBlank { "API密钥" }}」吗？", fontSize = 14.sp)
        Spacer(Modifier.height(6.dp))
        Text("删除后使用该密钥的调用将立即失效，且无法恢复。", color = textMuted, fontSize = 12.sp)
    }
}

@Composable
private fun deleteKeyButton(vm: MiscViewModel, cd: DevKey, confirmDel: MutableState<DevKey?>) {
    // The pending key is cleared after the delete request so the confirmation closes. Clearing
    // alone, as Cancel does, deletes nothing.
    TextButton(onClick = { vm.deleteKey(cd.id); confirmDel.value = null }) { Text("删除", color = danger) }
}

@Composable
private fun cancelButton(confirmDel: MutableState<DevKey?>) {
    TextButton(onClick = { confirmDel.value = null }) { Text("取消") }
}

@Composable
private fun KeyRow(key: DevKey, revealed: Boolean, onToggleReveal: () -> Unit, onCopy: () -> Unit, onDelete: () -> Unit) {
    // Only status 1 counts as enabled. Any other value gets the danger tint and the disabled
    // badge.
    val active = key.status == 1
    val tint = if (active) success else danger
    GlassCard(modifier = Modifier.fillMaxWidth(), padding = 14.dp) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier = Modifier.size(40.dp).clip(RoundedCornerShape(12.dp))
                    .background(if (active) tint.copy(alpha = 0.14f) else tint.copy(alpha = 0.12f)),
                contentAlignment = Alignment.Center,
            ) { Icon(Icons.Filled.Key, null, tint = tint) }
            Spacer(Modifier.width(10.dp))
            // The weight gives the text column only the leftover width, so the three trailing
            // buttons keep their size.
            Column(modifier = Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // A blank name falls back to the same label the delete dialog uses.
                    Text(key.name.ifBlank { "API密钥" }, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
                    Spacer(Modifier.width(6.dp))
                    Box(modifier = Modifier.clip(RoundedCornerShape(6.dp)).background(tint.copy(alpha = 0.14f)).padding(horizontal = 7.dp, vertical = 2.dp)) {
                        Text(if (active) "启用" else "禁用", fontSize = 10.sp, color = tint)
                    }
                }
                // The key stays masked unless its id is in the reveal set.
                val shown = if (revealed) key.apiKey else maskKey(key.apiKey)
                Text(shown, fontSize = 11.5.sp, color = textMuted, fontFamily = FontFamily.Monospace, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // The reset label is recomputed only when key differs by equality from the
                // previous one, not on every recomposition.
                val resets = remember(key) { keyResetLabel(key) }
                Text(
                    "月重置 ${key.monthlyLimit} 次 · 剩余 ${key.monthly} · 总量 ${key.total} · 日志 ${key.logRetentionDays} 天 · $resets",
                    fontSize = 10.5.sp, color = textMuted,
                )
            }
            IconButton(onClick = onToggleReveal) { Icon(if (revealed) Icons.Filled.VisibilityOff else Icons.Filled.Visibility, "显示", tint = textMuted) }
            IconButton(onClick = onCopy) { Icon(Icons.Filled.ContentCopy, "复制", tint = textMuted) }
            IconButton(onClick = onDelete) { Icon(Icons.Filled.Delete, "删除", tint = danger) }
        }
    }
}

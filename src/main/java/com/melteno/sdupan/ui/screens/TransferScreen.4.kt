package com.melteno.sdupan.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Computer
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.melteno.sdupan.data.model.HostItem
import com.melteno.sdupan.data.model.TransferItem
import com.melteno.sdupan.ui.components.GlassCard
import com.melteno.sdupan.ui.components.subColor
import com.melteno.sdupan.ui.components.titleColor
import com.melteno.sdupan.ui.theme.localAccent
import com.melteno.sdupan.ui.theme.localIsDark
import com.melteno.sdupan.ui.theme.textMuted

private fun selectHost(h: HostItem, selected: MutableState<HostItem?>) {
    selected.value = h
}

@Composable
private fun ConfirmButton(
    onConfirm: (String, Double, String) -> Unit,
    priceValue: Double,
    valid: Boolean,
    selected: MutableState<HostItem?>,
    contact: MutableState<String>,
) {
    // Keyed only on onConfirm and priceValue. selected and contact are state holders read when the
    // click happens, so the lambda still sends their latest values without being rebuilt.
    val onClick = remember(onConfirm, priceValue) {
        { confirmPublish(onConfirm, priceValue, selected, contact) }
    }
    TextButton(onClick = onClick, enabled = valid) {
        Text("提交审核", color = if (valid) localAccent.current else textMuted)
    }
}

private fun confirmPublish(
    onConfirm: (String, Double, String) -> Unit,
    priceValue: Double,
    selected: MutableState<HostItem?>,
    contact: MutableState<String>,
) {
    // Throws if no host is selected, so this relies on valid being false whenever selected is
    // null. The contact is trimmed before it is sent.
    onConfirm(selected.value!!.id, priceValue, contact.value.trim())
}

@Composable
private fun DismissButton(onDismiss: () -> Unit) {
    TextButton(onClick = onDismiss) { Text("取消", color = textMuted) }
}

@Composable
private fun dialogFieldColors(): TextFieldColors {
    val accent = localAccent.current
    val isDark = localIsDark.current
    return OutlinedTextFieldDefaults.colors(
        focusedBorderColor = accent,
        unfocusedBorderColor = Color(if (isDark) 0x33FFFFFF else 0x22000000),
        focusedTextColor = titleColor(),
        unfocusedTextColor = titleColor(),
        focusedContainerColor = Color.Transparent,
        unfocusedContainerColor = Color.Transparent,
    )
}

@Composable
private fun MarketRow(item: TransferItem, onBuy: () -> Unit) {
    GlassCard(Modifier.fillMaxWidth(), padding = 14.dp) {
        marketRowContent(item, onBuy, this)
    }
}

@Composable
private fun marketRowContent(item: TransferItem, onBuy: () -> Unit, scope: ColumnScope) {
    // Runs in the card's ColumnScope, so these children stack vertically inside GlassCard.
    scope.run {
        Icon(Icons.Filled.Computer, contentDescription = null, tint = localAccent.current, modifier = Modifier.size(32.dp))
        Spacer(Modifier.height(8.dp))
        Text(item.hostLabel, style = MaterialTheme.typography.titleMedium, color = titleColor(), maxLines = 1, overflow = TextOverflow.Ellipsis)
        Text("卖家：${item.buyerLabel}", style = MaterialTheme.typography.bodySmall, color = subColor(), maxLines = 1, overflow = TextOverflow.Ellipsis)
        // Blank or whitespace-only remarks leave out the whole row rather than showing an empty
        // label.
        if (item.buyerRemark.isNotBlank()) {
            Text("备注：${item.buyerRemark}", style = MaterialTheme.typography.bodySmall, color = subColor(), maxLines = 2, overflow = TextOverflow.Ellipsis)
        }
        Text("成交积分 ${item.paidPoints} 分", style = MaterialTheme.typography.labelMedium, color = titleColor())
        Spacer(Modifier.height(8.dp))
        Button(onClick = onBuy, modifier = Modifier.fillMaxWidth()) {
            Text("购买", maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}

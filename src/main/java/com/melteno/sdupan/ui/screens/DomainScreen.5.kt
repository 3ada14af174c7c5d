package com.melteno.sdupan.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.melteno.sdupan.data.model.DomainItem
import com.melteno.sdupan.ui.components.GlassCard
import com.melteno.sdupan.ui.components.titleColor
import com.melteno.sdupan.ui.theme.LocalAccent
import com.melteno.sdupan.ui.theme.LocalIsDark
import com.melteno.sdupan.ui.theme.textMuted

@Composable
private fun addDomainDialogConfirm(
    priceValue: Double,
    domain: MutableState<String>,
    desc: MutableState<String>,
    valid: Boolean,
    onConfirm: (domain: String, price: Double, desc: String) -> Unit,
) {
    // Keyed only on onConfirm and priceValue. domain and desc are MutableState read at click time,
    // so text edits need no new lambda, but a changed price must rebuild it or the old price is
    // submitted.
    val submit = remember(onConfirm, priceValue) {
        {
            // Domain and description are trimmed here, so surrounding spaces never reach
            // onConfirm.
            onConfirm(
                domain.value.trim(),
                priceValue,
                desc.value.trim(),
            )
        }
    }
    TextButton(onClick = submit, enabled = valid) {
        // Label colour follows valid, so it looks muted exactly when the button is disabled.
        Text("提交上架", color = if (valid) LocalAccent.current else textMuted)
    }
}

@Composable
private fun addDomainDialogDismiss(onDismiss: () -> Unit) {
    TextButton(onClick = onDismiss) { Text("取消") }
}

@Composable
private fun domainFieldColors(): TextFieldColors {
    val accent = LocalAccent.current
    val isDark = LocalIsDark.current
    return OutlinedTextFieldDefaults.colors(
        focusedTextColor = titleColor(),
        unfocusedTextColor = titleColor(),
        focusedContainerColor = Color.Transparent,
        unfocusedContainerColor = Color.Transparent,
        focusedBorderColor = accent,
        unfocusedBorderColor = if (isDark) Color(0x33FFFFFF) else Color(0x22000000),
    )
}

@Composable
private fun ShopDomainRow(item: DomainItem, onBuy: () -> Unit) {
    GlassCard(modifier = Modifier.fillMaxWidth(), padding = 14.dp) {
        shopDomainRowLambda0(item, onBuy, this)
    }
}

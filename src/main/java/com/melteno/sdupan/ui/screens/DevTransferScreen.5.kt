package com.melteno.sdupan.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melteno.sdupan.ui.theme.LocalAccent
import com.melteno.sdupan.ui.theme.LocalIsDark
import com.melteno.sdupan.ui.theme.TextMuted
import com.melteno.sdupan.ui.vm.DevTransferViewModel

// Publishes only when an item is selected and the price parses as a number.
@Composable
private fun PublishConfirmButton(
    vm: DevTransferViewModel, onClose: () -> Unit,
    selectedId: MutableState<Int?>, price: MutableState<String>, contact: MutableState<String>,
) {
    // If no item is selected or the price does not parse, the click does nothing and the dialog
    // stays open. Closing is left to the callback handed to publish. The contact text is passed
    // through unchecked and may be empty.
    TextButton(onClick = {
        val sid = selectedId.value
        val p = price.value.toDoubleOrNull()
        if (sid != null && p != null) vm.publish(sid, p, contact.value) { onClose() }
    }) { Text("发布", color = Color.White, fontWeight = FontWeight.Bold) }
}

@Composable
private fun PublishDismissButton(onClose: () -> Unit) {
    TextButton(onClick = onClose) { Text("取消") }
}

// =====================================================================
//  小件
// =====================================================================

@Composable
private fun TabChip(text: String, active: Boolean, onClick: () -> Unit) {
    val accent = LocalAccent.current
    // Clip comes first so the background and the click ripple take the rounded shape. Padding
    // comes last so the padded area is clickable too. A 999.dp radius turns the chip into a pill.
    // Inactive chips use a faint ARGB overlay: white at alpha 0x1A in dark mode, black at 0x0A in
    // light mode.
    Box(
        Modifier
            .clip(RoundedCornerShape(999.dp))
            .background(if (active) accent else Color(if (LocalIsDark.current) 0x1AFFFFFF else 0x0A000000))
            .clickable(onClick = onClick)
            .padding(horizontal = 18.dp, vertical = 8.dp),
    ) {
        Text(
            text,
            fontSize = 13.sp,
            fontWeight = if (active) FontWeight.Bold else FontWeight.Normal,
            color = if (active) Color.White else TextMuted,
        )
    }
}

@Composable
private fun DevNumberInput(value: String, onChange: (String) -> Unit, placeholder: String) {
    val dark = LocalIsDark.current
    val accent = LocalAccent.current
    // Despite the name, any text is accepted and handed to onChange. Parsing is left to the
    // caller.
    OutlinedTextField(
        value = value, onValueChange = onChange, modifier = Modifier.fillMaxWidth(),
        placeholder = { Text(placeholder, fontSize = 13.sp, color = TextMuted) },
        singleLine = true,
        shape = RoundedCornerShape(14.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = if (dark) Color(0xFFF1EDFF) else Color.Black,
            unfocusedTextColor = if (dark) Color(0xFFF1EDFF) else Color.Black,
            focusedContainerColor = if (dark) Color(0x1AFFFFFF) else Color(0x0A000000),
            unfocusedContainerColor = Color(if (dark) 0x0DFFFFFF else 0x0A000000),
            focusedBorderColor = accent,
            unfocusedBorderColor = Color(if (dark) 0x33FFFFFF else 0x14000000),
        ),
    )
}

package com.melteno.sdupan.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melteno.sdupan.ui.theme.LocalAccent
import com.melteno.sdupan.ui.theme.Radius

// Pill-shaped chip used to switch between domain lists.
@Composable
private fun TabChip(text: String, active: Boolean, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // Reading LocalAccent makes the chip follow whatever accent the enclosing theme provides;
    // inactive chips use a 10% tint of it.
    val accent = LocalAccent.current
    // Clip comes first so the tint and click ripple take the pill shape, and padding comes after
    // clickable so the padded area responds to taps.
    Box(
        modifier = modifier.clip(RoundedCornerShape(Radius.pill))
            .background(if (active) accent else accent.copy(alpha = 0.10f)).clickable(onClick = onClick).padding(vertical = 9.dp),
        contentAlignment = Alignment.Center,
    ) { Text(text, color = if (active) Color.White else accent, fontSize = 13.sp, fontWeight = if (active) FontWeight.SemiBold else FontWeight.Normal) }
}

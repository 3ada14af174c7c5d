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

@Composable
private fun SegTab(text: String, active: Boolean, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // Inactive tabs use the accent at 10% alpha, so both states follow the current accent.
    val bg = if (active) LocalAccent.current else LocalAccent.current.copy(alpha = 0.1f)
    val fg = if (active) Color.White else LocalAccent.current
    val w = if (active) FontWeight.SemiBold else FontWeight.Normal
    // Clip comes before background and clickable so the fill and ripple stay inside the pill, and
    // padding comes last so the padded area is still coloured and tappable.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(Radius.pill))
            .background(bg)
            .clickable(onClick = onClick)
            .padding(vertical = 9.dp),
        contentAlignment = Alignment.Center
    ) { Text(text, color = fg, fontSize = 13.sp, fontWeight = w) }
}

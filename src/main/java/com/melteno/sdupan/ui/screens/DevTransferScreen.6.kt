package com.melteno.sdupan.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melteno.sdupan.ui.components.GlassCard
import com.melteno.sdupan.ui.components.titleColor
import com.melteno.sdupan.ui.theme.textMuted

// A null valueColor falls back to the theme's title color.
@Composable
private fun InfoLine(label: String, value: String, valueColor: Color? = null) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 7.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The fixed 72dp label width starts every value at the same x, aligning stacked rows.
        Text(label, modifier = Modifier.width(72.dp), color = textMuted, fontSize = 13.sp)
        // Weight gives the value the width left after the label; maxLines = 1 clips long values
        // instead of wrapping.
        Text(
            value,
            modifier = Modifier.weight(1f),
            color = valueColor ?: titleColor(),
            fontSize = 13.sp,
            maxLines = 1
        )
    }
}

@Composable
fun MessageRow(content: String, user: String, time: String) {
    GlassCard(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.fillMaxWidth()) {
            // Inherits the content color in effect inside GlassCard rather than a fixed theme
            // color.
            Text(
                text = content,
                style = MaterialTheme.typography.bodyMedium,
                color = LocalContentColor.current
            )
            Spacer(modifier = Modifier.height(4.dp))
            // An empty user or time still leaves the " | " separator.
            Text(
                text = "$user | $time",
                style = MaterialTheme.typography.labelSmall,
                color = textMuted
            )
        }
    }
}

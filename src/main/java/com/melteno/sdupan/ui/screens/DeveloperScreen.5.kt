package com.melteno.sdupan.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melteno.sdupan.data.model.DevDocItem
import com.melteno.sdupan.ui.components.titleColor
import com.melteno.sdupan.ui.theme.Radius
import com.melteno.sdupan.ui.theme.textMuted

// Content of a documented endpoint row: method badge, path and description.
@Composable
private fun ColumnScope.docRowContent(methodColor: Color, doc: DevDocItem) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(
            modifier =
                Modifier
                    .clip(RoundedCornerShape(Radius.xs))
                    .background(methodColor.copy(alpha = 0.14f))
                    .padding(horizontal = 8.dp, vertical = 4.dp),
        ) {
            Text(
                text = doc.method.uppercase().ifBlank { "GET" },
                color = methodColor,
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold,
            )
        }
        Spacer(Modifier.width(10.dp))
        // Weight makes the path column take only the width left beside the badge, so long paths
        // ellipsize.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = doc.path.ifBlank { "/" },
                color = titleColor(),
                fontSize = 13.sp,
                fontFamily = FontFamily.Monospace,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            // The gap is added only with a description, leaving no trailing space when it is
            // absent.
            if (doc.desc.isNotBlank()) {
                Spacer(Modifier.height(3.dp))
                Text(
                    text = doc.desc,
                    color = textMuted,
                    fontSize = 11.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                )
            }
        }
    }
}

// Hides the middle of a key unless it is revealed.
private fun maskKey(
    key: String,
    revealed: Boolean,
): String =
    when {
        // Checked before revealed, so a blank key shows "-" even when revealed.
        key.isBlank() -> "-"
        revealed -> key
        // Keys of 10 chars or fewer keep only 3 leading chars plus a fixed "****", so "abcdefgh"
        // becomes "abc****". Longer keys keep 6 leading and 4 trailing chars around a fixed run of
        // 8 dots, so a 20-char key shows as 18 chars.
        key.length <= 10 -> key.take(3) + "****"
        else -> key.take(6) + "••••••••" + key.takeLast(4)
    }

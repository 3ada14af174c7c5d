package com.melteno.sdupan.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melteno.sdupan.ui.components.titleColor
import com.melteno.sdupan.ui.theme.localAccent
import com.melteno.sdupan.ui.theme.textMuted

// Content block of a message row: the sender name, the time and the message text.
@Composable
private fun ColumnScope.MessageRowContent(content: String, user: String, time: String) {
    Row(verticalAlignment = Alignment.Top) {
        // Weight 1f gives this column all the row's remaining width, so long message text wraps
        // within it.
        Column(modifier = Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A blank sender name falls back to a fixed placeholder label, so the name slot
                // never renders empty.
                Text(text = user.ifBlank { "用户" }, color = localAccent.current, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                androidx.compose.foundation.layout.Spacer(modifier = Modifier.width(8.dp))
                // A whitespace-only time becomes empty text, so only the 8dp gap is left after the
                // name.
                Text(text = time.ifBlank { "" }, color = textMuted, fontSize = 10.sp)
            }
            Spacer(modifier = Modifier.height(4.dp))
            Text(text = content, color = titleColor(), fontSize = 13.sp, lineHeight = 18.sp)
        }
    }
}

package com.melteno.sdupan.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Terminal
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melteno.sdupan.data.model.DeveloperData
import com.melteno.sdupan.ui.components.titleColor
import com.melteno.sdupan.ui.theme.Radius
import com.melteno.sdupan.ui.theme.localAccent
import com.melteno.sdupan.ui.theme.localAccentSecondary
import com.melteno.sdupan.ui.theme.textMuted

/**
 * Used whenever data is null or its base is empty or whitespace only, both for display and for the
 * copy action.
 */
private const val DEFAULT_API_BASE = "https://idc.service.example/app/api/"

// Card content showing the API base address with a copy button and a short usage note.
@Composable
private fun ColumnScope.ApiBaseCardContent(clipboard: ClipboardManager, data: DeveloperData?) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(
            modifier = Modifier
                .size(38.dp)
                .background(
                    Brush.linearGradient(listOf(localAccent.current, localAccentSecondary.current)),
                    CircleShape
                ),
            contentAlignment = Alignment.Center
        ) { Icon(Icons.Filled.Terminal, null, modifier = Modifier.size(19.dp), tint = Color.White) }
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives the text only the width left after the icon and copy pill, so a long
        // address cannot push the pill off the row.
        Column(modifier = Modifier.weight(1f)) {
            Text("API 基础地址", color = textMuted, fontSize = 12.sp)
            Spacer(Modifier.height(3.dp))
            // Falls back to the default address when no non-blank base is provided
            val baseUrl = data?.base?.takeIf { it.isNotBlank() } ?: DEFAULT_API_BASE
            // Long addresses are cut to two lines with an ellipsis, but the copy action still
            // copies the full string.
            Text(
                baseUrl, color = titleColor(), fontSize = 12.sp,
                fontFamily = FontFamily.Monospace, maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
        }
        // The click lambda is remembered keyed on clipboard and data, so a new data value rebuilds
        // it; without data as a key it would keep copying the old base.
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(Radius.pill))
                .background(localAccent.current.copy(alpha = 0.12f))
                .clickable(onClick = remember(clipboard, data) {
                    {
                        // Repeats the fallback expression from the displayed text so the copied
                        // value always matches what is shown; change both together.
                        clipboard.setText(
                            AnnotatedString(data?.base?.takeIf { it.isNotBlank() } ?: DEFAULT_API_BASE)
                        )
                    }
                })
                .padding(horizontal = 10.dp, vertical = 6.dp)
        ) { Text("复制", color = localAccent.current, fontSize = 11.sp) }
    }
    Spacer(Modifier.height(12.dp))
    Text(
        "调用时请在请求头携带 X-App-Token（App 内已自动注入）；如需服务端调用，请使用下方密钥。",
        color = textMuted, fontSize = 11.sp, lineHeight = 18.sp
    )
}

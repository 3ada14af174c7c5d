package com.melteno.sdupan.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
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
import com.melteno.sdupan.data.model.DevKey
import com.melteno.sdupan.ui.components.mutedColor
import com.melteno.sdupan.ui.components.titleColor
import com.melteno.sdupan.ui.theme.LocalAccent
import com.melteno.sdupan.ui.theme.LocalIsDark
import com.melteno.sdupan.ui.theme.Radius
import com.melteno.sdupan.ui.theme.blue
import com.melteno.sdupan.ui.theme.danger
import com.melteno.sdupan.ui.theme.textMuted

// The row that shows a single API key with its status, masked value,
// creation date and action icons.
// Members used here but declared elsewhere in the screen file:
//   @Composable fun IconAction(icon: ImageVector, tint: Color, onClick: () -> Unit)
//   fun maskKey(key: String, revealed: Boolean): String
@Composable
private fun ColumnScope.KeyRowContent(
    tint: Color, key: DevKey, active: Boolean, visible: Boolean,
    onToggleReveal: () -> Unit, onCopy: () -> Unit, onDelete: () -> Unit,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(
            Modifier.size(38.dp).background(tint.copy(alpha = 0.13f), RoundedCornerShape(Radius.sm)),
            contentAlignment = Alignment.Center,
        ) { Icon(Icons.Filled.Key, null, tint = tint, modifier = Modifier.size(19.dp)) }
        Spacer(Modifier.width(12.dp))
        // The weight lets this column take all the width left between the fixed 38dp badge and the
        // action column, so long text ellipsizes instead of pushing the icons off the row.
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A blank name falls back to a default label, so the title never renders empty.
                Text(
                    key.name.ifBlank { "API密钥" }, color = titleColor(), fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis,
                )
                Spacer(Modifier.width(6.dp))
                // The status pill reuses the row tint, so its colour matches the key badge.
                Box(
                    Modifier.clip(RoundedCornerShape(Radius.pill)).background(tint.copy(alpha = 0.14f))
                        .padding(horizontal = 7.dp, vertical = 2.dp),
                ) { Text(if (active) "启用" else "停用", color = tint, fontSize = 10.sp, fontWeight = FontWeight.Medium) }
            }
            Spacer(Modifier.height(5.dp))
            val kIsDark = LocalIsDark.current
            // The panel shade follows the theme: 0x1A alpha (about 10%) white on dark, and 0x0D
            // alpha (about 5%) black on light.
            Box(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(Radius.xs))
                    .background(if (kIsDark) Color(0x1AFFFFFF) else Color(0x0D000000))
                    .padding(horizontal = 8.dp, vertical = 6.dp),
            ) {
                // Kept to one line, so a long key is cut with an ellipsis rather than wrapped.
                Text(
                    maskKey(key.apiKey, visible), color = mutedColor(), fontSize = 11.sp,
                    fontFamily = FontFamily.Monospace, maxLines = 1, overflow = TextOverflow.Ellipsis,
                )
            }
            // The spacer sits inside the check, so a key with no creation date leaves no trailing
            // gap.
            if (key.createdAt.isNotBlank()) {
                Spacer(Modifier.height(5.dp))
                Text("创建于 ${key.createdAt}", color = textMuted, fontSize = 10.sp)
            }
        }
        Spacer(Modifier.width(8.dp))
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // The icon shows what a tap will do: the hide icon while the key is revealed, the show
            // icon while it is masked.
            IconAction(if (visible) Icons.Filled.VisibilityOff else Icons.Filled.Visibility, blue, onToggleReveal)
            Spacer(Modifier.height(8.dp))
            IconAction(Icons.Filled.ContentCopy, LocalAccent.current, onCopy)
            Spacer(Modifier.height(8.dp))
            IconAction(Icons.Filled.Delete, danger, onDelete)
        }
    }
}

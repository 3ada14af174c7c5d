package com.melteno.sdupan.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melteno.sdupan.core.Fmt
import com.melteno.sdupan.data.model.DomainItem
import com.melteno.sdupan.ui.components.StatusChip
import com.melteno.sdupan.ui.components.titleColor
import com.melteno.sdupan.ui.theme.danger
import com.melteno.sdupan.ui.theme.textMuted

// Row content of one domain entry in the mine list: the title, the status
// chip, the price line and the delete button.
@Composable
private fun ColumnScope.MineDomainRowContent(
    onDel: () -> Unit,
    item: DomainItem,
    statusColor: Color,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Weighting the text column gives it only the width left over, so the 34dp delete button
        // is never pushed out.
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The weight plus the one-line ellipsis lets a long domain shrink, so the spacer
                // and status chip keep their room.
                Text(
                    item.domain,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                    color = titleColor(),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f),
                )
                Spacer(Modifier.width(8.dp))
                // A blank status falls back to a fixed default label, so the chip never shows
                // empty text.
                StatusChip(item.statusText.ifBlank { "待审核" }, statusColor)
            }
            Spacer(Modifier.height(5.dp))
            // A blank creation time is shown as "-" so the line never ends in an empty slot.
            Text(
                "售价 ${Fmt.money(item.price)} · 上架 ${item.createTime.ifBlank { "-" }}",
                fontSize = 11.sp,
                color = textMuted,
            )
        }
        Spacer(Modifier.width(10.dp))
        // The whole 34dp circle is the tap target, not just the 17dp icon.
        Box(
            Modifier
                .size(34.dp)
                .background(danger.copy(0.12f), CircleShape)
                .clickable { onDel() },
            contentAlignment = Alignment.Center,
        ) {
            Icon(Icons.Filled.Delete, contentDescription = null, tint = danger, modifier = Modifier.size(17.dp))
        }
    }
}

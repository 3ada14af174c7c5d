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
import com.melteno.sdupan.data.model.TransferItem
import com.melteno.sdupan.ui.components.StatusChip
import com.melteno.sdupan.ui.components.titleColor
import com.melteno.sdupan.ui.theme.danger
import com.melteno.sdupan.ui.theme.textMuted

/**
 * Extension on ColumnScope so it is laid out inside the caller's Column. It shows the title and
 * status, then price and publish time, an optional reject reason, and a delete button.
 */
@Composable
private fun ColumnScope.mineRowContent(item: TransferItem, statusColor: Color, onCancel: () -> Unit) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Weight makes this column take whatever width is left, so the 34dp button
                        // stays pinned at the right edge.
                        Column(Modifier.weight(1f)) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // The title also takes weight 1, so a long name is cut with an
                                // ellipsis instead of pushing the status chip off the row.
                                Text(
                                    item.productName.ifBlank { "主机 #${item.orderId}" },
                                    color = titleColor(), fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
                                    maxLines = 1, overflow = TextOverflow.Ellipsis,
                                    modifier = Modifier.weight(1f),
                                )
                                Spacer(Modifier.width(8.dp))
                                StatusChip(item.statusText.ifBlank { "待审核" }, statusColor)
                            }
                            Spacer(Modifier.height(5.dp))
                            Text(
                                "售价 ${Fmt.money(item.price)} · 发布 ${item.createdAt.ifBlank { "-" }}",
                                color = textMuted, fontSize = 11.sp,
                            )
                            // The spacer is inside the check, so no empty gap is left when there
                            // is no reason.
                            if (item.rejectReason.isNotBlank()) {
                                Spacer(Modifier.height(4.dp))
                                Text("驳回原因：${item.rejectReason}", color = danger, fontSize = 11.sp)
                            }
                        }
                        Spacer(Modifier.width(10.dp))
                        // 撤回/删除申请：红色图标按钮
                        Box(
                            Modifier.size(34.dp).background(danger.copy(alpha = 0.12f), CircleShape).clickable(onClick = onCancel),
                            contentAlignment = Alignment.Center,
                        ) { Icon(Icons.Filled.Delete, null, Modifier.size(17.dp), tint = danger) }
                    }
}

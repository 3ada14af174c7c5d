package com.melteno.sdupan.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melteno.sdupan.core.Fmt
import com.melteno.sdupan.data.model.DevTransferItem
import com.melteno.sdupan.ui.components.GlassCard
import com.melteno.sdupan.ui.components.StatusChip
import com.melteno.sdupan.ui.components.titleColor
import com.melteno.sdupan.ui.theme.purple
import com.melteno.sdupan.ui.theme.success
import com.melteno.sdupan.ui.theme.textMuted

// Card for one transfer item: product name, seller, dates, price and status.
@Composable
fun TransferItemCard(item: DevTransferItem, onBuy: () -> Unit, purchasing: Boolean) {
    GlassCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Weight 1f gives this column only the width left after the price column, so long
            // names shrink here instead of pushing the price off the card.
            Column(modifier = Modifier.weight(1f)) {
                // A blank product name falls back to a label built from the item id, and one line
                // keeps every card the same height.
                Text(
                    text = item.productName.ifBlank { "转让主机 #${item.id}" },
                    color = titleColor(),
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1
                )
                Spacer(modifier = Modifier.height(4.dp))
                // Each blank field shows "-" so the separators never sit next to empty text.
                Text(
                    text = "卖家 ${item.sellerName.ifBlank { "-" }} · QQ ${item.sellerQq.ifBlank { "-" }}",
                    color = textMuted,
                    fontSize = 11.sp
                )
                Spacer(modifier = Modifier.height(3.dp))
                Text(
                    text = "开通 ${item.atime.ifBlank { "-" }} · 到期 ${item.ztime.ifBlank { "-" }}",
                    color = textMuted,
                    fontSize = 11.sp
                )
            }
            Column(horizontalAlignment = Alignment.End) {
                Text(
                    text = Fmt.money(item.price),
                    color = purple,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(modifier = Modifier.height(4.dp))
                // A blank status falls back to a default label, and the chip keeps the success
                // color whatever the status text says.
                StatusChip(
                    text = item.statusText.ifBlank { "在售" },
                    color = success
                )
            }
        }
    }
}

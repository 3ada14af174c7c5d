package com.melteno.sdupan.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melteno.sdupan.core.Fmt
import com.melteno.sdupan.data.model.DomainItem
import com.melteno.sdupan.ui.components.GlassCard
import com.melteno.sdupan.ui.components.titleColor
import com.melteno.sdupan.ui.theme.Radius
import com.melteno.sdupan.ui.theme.blue
import com.melteno.sdupan.ui.theme.danger
import com.melteno.sdupan.ui.theme.localAccent
import com.melteno.sdupan.ui.theme.purple
import com.melteno.sdupan.ui.theme.success
import com.melteno.sdupan.ui.theme.textMuted
import com.melteno.sdupan.ui.theme.warning

@Composable
private fun ColumnScope.shopDomainRowLambda0(item: DomainItem, onBuy: () -> Unit) {                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(Modifier.size(44.dp).background(blue.copy(0.13f), RoundedCornerShape(Radius.sm)), contentAlignment = Alignment.Center) {
                        Icon(Icons.Filled.Language, null, Modifier.size(22.dp), tint = blue)
                    }
                    Spacer(Modifier.width(12.dp))
                    // weight(1f) gives this column only the width left after the icon and price
                    // column, so long domains ellipsize instead of pushing the buy button off the
                    // row.
                    Column(Modifier.weight(1f)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(item.domain, color = titleColor(), fontSize = 15.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                            // The verified badge appears only when a registrar is present, so it
                            // matches the registrar fallback text below.
                            if (item.registrar.isNotBlank()) { Spacer(Modifier.width(6.dp)); Icon(Icons.Filled.Verified, null, Modifier.size(14.dp), tint = success) }
                        }
                        Spacer(Modifier.height(4.dp))
                        // Two-level fallback: a blank description shows the registrar label
                        // instead, and a blank registrar shows "未知" inside that label.
                        Text(item.description.ifBlank { "注册商：${item.registrar.ifBlank { "未知" }}" }, color = textMuted, fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    }
                    Spacer(Modifier.width(8.dp))
                    Column(horizontalAlignment = Alignment.End) {
                        Text(Fmt.money(item.price), color = danger, fontSize = 16.sp, fontWeight = FontWeight.ExtraBold)
                        Spacer(Modifier.height(6.dp))
                        // clip comes before background and clickable so the fill and ripple follow
                        // the pill shape; padding comes after clickable so the padded area is
                        // tappable too.
                        Box(Modifier.clip(RoundedCornerShape(Radius.pill)).background(localAccent.current).clickable(onClick = onBuy).padding(horizontal = 14.dp, vertical = 6.dp)) {
                            Text("购买", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Medium)
                        }
                    }
                }
}

@Composable
private fun MineDomainRow(item: DomainItem, onDel: () -> Unit) {
    val statusColor: Color
    // Status 1, 2 and 3 map to success, warning and danger; any other value, including 0 or
    // negatives, shows purple.
    when (item.status) { 1 -> statusColor = success; 2 -> statusColor = warning; 3 -> statusColor = danger; else -> statusColor = purple }

    GlassCard(Modifier.fillMaxWidth(), padding = 14.dp) {
        mineDomainRowLambda0(onDel, item, statusColor)
    }
}

package com.melteno.sdupan.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melteno.sdupan.data.model.DevDocItem
import com.melteno.sdupan.ui.components.GlassCard
import com.melteno.sdupan.ui.theme.blue
import com.melteno.sdupan.ui.theme.danger
import com.melteno.sdupan.ui.theme.success
import com.melteno.sdupan.ui.theme.warning

@Composable private fun IconAction(icon: ImageVector, tint: Color, onClick: () -> Unit) { Box(Modifier.size(30.dp).background(tint.copy(0.12f), CircleShape).clickable { onClick() }, contentAlignment = androidx.compose.ui.Alignment.Center) { Icon(icon, null, Modifier.size(15.dp), tint = tint) } }
/**
 * Method matching ignores case, so "get" also gets the success colour; any other method, such as
 * PUT or PATCH, falls back to warning. The badge still shows doc.method exactly as given.
 */
@Composable private fun DocRow(doc: DevDocItem) {
    // Badge colour depends on the HTTP method
    val methodColor = when (doc.method.uppercase()) { "GET" -> success; "POST" -> blue; "DELETE" -> danger; else -> warning }
    GlassCard(Modifier.fillMaxWidth(), padding = 14.dp) {
        Row(verticalAlignment = androidx.compose.ui.Alignment.CenterVertically) {
            // The badge fill is the method colour at 12% alpha, the same tint strength IconAction
            // uses.
            Box(Modifier.background(methodColor.copy(0.12f), RoundedCornerShape(6.dp)).padding(horizontal = 7.dp, vertical = 3.dp)) { Text(doc.method, color = methodColor, fontSize = 10.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace) }
            // weight(1f) gives the path whatever width is left after the badge and the 10dp
            // spacer, so a long path stays in that space instead of pushing the badge aside.
            Spacer(Modifier.width(10.dp)); Text(doc.path, color = Color.White, fontSize = 12.sp, fontFamily = FontFamily.Monospace, modifier = Modifier.weight(1f))
        }
        Spacer(Modifier.height(6.dp)); Text(doc.description, color = Color.White.copy(0.65f), fontSize = 11.sp)
    }
}

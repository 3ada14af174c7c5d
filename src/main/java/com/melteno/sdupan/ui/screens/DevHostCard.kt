/*
 * Renders one host card's body inside the caller's column. The top row shows the host title and
 * account next to a status chip, whose tint is passed in by the caller. The bottom row shows the
 * order id, the expiry and a manage button that opens the host's detail route. Each text falls
 * back to a placeholder when its model value is null or blank.
 */
package com.melteno.sdupan.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController

import com.melteno.sdupan.data.model.DevHost
import com.melteno.sdupan.ui.components.PillButton
import com.melteno.sdupan.ui.components.StatusChip
import com.melteno.sdupan.ui.components.titleColor
import com.melteno.sdupan.ui.nav.Routes
import com.melteno.sdupan.ui.theme.textMuted

/** Card body for one host: name, account and state on top, order id, expiry and a manage button below. */
@Composable
internal fun ColumnScope.DevHostCard(host: DevHost, color: Color, navController: NavHostController) {
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Filling weight gives this column all width the chip leaves over, so a long title is
        // ellipsized instead of pushing the chip out.
        Column(
            modifier = Modifier.weight(1F, true),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Uses productName unless it is null or blank, in which case id 42 yields "主机 #42".
            Text(
                text = host.productName?.takeIf { it.isNotBlank() } ?: "主机 #${host.id}",
                color = titleColor(),
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                fontSize = 15.sp,
                maxLines = 1
            )
            Spacer(Modifier.height(4.dp))
            Text(
                text = "主机账号 ${host.user?.takeIf { it.isNotBlank() } ?: "-"}",
                color = textMuted,
                fontSize = 11.sp
            )
        }
        // State text falls back to "未知" when null or blank.
        StatusChip(
            text = host.stateText?.takeIf { it.isNotBlank() } ?: "未知",
            color = color
        )
    }
    Spacer(Modifier.height(10.dp))
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // This text and the expiry text both take weight 1 with fill, so they split the width left
        // by the button equally.
        Text(
            text = "订单 #${host.id}",
            modifier = Modifier.weight(1F, true),
            color = textMuted,
            fontSize = 11.sp
        )
        Text(
            text = "到期 ${host.expireAt?.takeIf { it.isNotBlank() } ?: "-"}",
            modifier = Modifier.weight(1F, true),
            color = textMuted,
            fontSize = 11.sp
        )
        // Navigation uses the route that Routes.devHostDetail builds from host.id.
        PillButton(
            text = "管理",
            onClick = { navController.navigate(Routes.devHostDetail(host.id)) }
        )
    }
}

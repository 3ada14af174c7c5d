/*
 * Lists the devices logged in to the account and lets the user block or restore each one, kick it
 * offline, or delete its record. Devices are loaded once when the screen enters composition and
 * reloaded by pull-to-refresh. The `when` block chooses between an error, loading, empty or
 * device-card state, and a fixed footnote is always appended. Each card turns its device's
 * `status` and `isCurrent` values into colours, labels and the set of buttons shown. The buttons
 * forward to `DeviceViewModel`.
 */
package com.melteno.sdupan.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.melteno.sdupan.data.remote.DeviceItem
import com.melteno.sdupan.ui.components.GlassCard
import com.melteno.sdupan.ui.components.MiniChip
import com.melteno.sdupan.ui.components.PillButton
import com.melteno.sdupan.ui.components.RefreshBox
import com.melteno.sdupan.ui.components.StatusChip
import com.melteno.sdupan.ui.components.mutedColor
import com.melteno.sdupan.ui.components.titleColor
import com.melteno.sdupan.ui.theme.LocalAccent
import com.melteno.sdupan.ui.theme.danger
import com.melteno.sdupan.ui.theme.success
import com.melteno.sdupan.ui.theme.textMuted
import com.melteno.sdupan.ui.vm.DeviceViewModel

/** 登录设备：status 0=已拉黑, 1=正常, 2=已下线。 */
@Composable
fun DeviceScreen(navController: NavHostController, vm: DeviceViewModel = viewModel()) {
    val state by vm.listState.collectAsState()
    // The `Unit` key loads only once per entry into composition. Later reloads come from
    // `RefreshBox`.
    LaunchedEffect(Unit) { vm.loadDevices() }

    PageShell("登录设备", navController, subtitle = "本机与其它已登录设备") {
        RefreshBox(state.loading, { vm.refresh() }, Modifier.fillMaxSize()) {
            val list = state.data?.list
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 28.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // The order of checks matters. An error is shown only when there is no list yet,
                // so a failed refresh keeps the earlier devices on screen. A null list with no
                // error means the first load is still running.
                when {
                    list == null && state.error != null -> item { EmptyHint(state.error!!, "下拉重试") }
                    list == null -> item { PageLoading() }
                    list.isEmpty() -> item { EmptyHint("暂无登录设备") }
                    else -> items(list, key = { it.id }) { d ->
                        DeviceCard(
                            d,
                            onBlock = { vm.toggleBlock(d.id, d.status) },
                            onKill = { vm.kill(d.id, d.isCurrent == 1) { navController.navigate("login") } },
                            onRemove = { vm.remove(d.id) },
                        )
                    }
                }
                // The footnote item is added after every branch, including the error and empty
                // states.
                item(content = DeviceScreenSingletons.footnoteItem)
            }
        }
    }
}

@Composable
private fun DeviceCard(d: DeviceItem, onBlock: () -> Unit, onKill: () -> Unit, onRemove: () -> Unit) {
    // Status 0 is shown in the danger colour and 1 in the success colour. Every other value,
    // including 2, uses the muted text colour.
    val statusColor = when (d.status) { 0 -> danger; 1 -> success; else -> textMuted }
    GlassCard(Modifier.fillMaxWidth()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(d.deviceName.ifBlank { d.deviceId }, color = titleColor(), fontSize = 14.sp,
                fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            if (d.isCurrent == 1) {
                MiniChip("本机", LocalAccent.current)
                Spacer(Modifier.width(6.dp))
            }
            // A server-supplied `statusText` wins. Only when it is blank is the label derived from
            // the status code.
            StatusChip(d.statusText.ifBlank { if (d.status == 0) "已拉黑" else if (d.status == 1) "正常" else "已下线" }, statusColor)
        }
        Spacer(Modifier.height(6.dp))
        // Only non-blank OS, IP and region values are joined, so missing fields leave no stray
        // separators.
        Text(listOf(d.os, d.ip, d.region).filter { it.isNotBlank() }.joinToString(" · "), color = mutedColor(), fontSize = 12.sp)
        // `lastActive` falls back to `time` when blank.
        Text("最近活跃：${d.lastActive.ifBlank { d.time }}", color = mutedColor(), fontSize = 12.sp)
        Spacer(Modifier.height(10.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // For a blocked device (status 0) the button becomes a non-primary "恢复". Any other
            // status shows a primary "拉黑".
            PillButton(if (d.status == 0) "恢复" else "拉黑", primary = d.status != 0, onClick = onBlock)
            // The kick button is hidden for status 2.
            if (d.status != 2) PillButton("踢下线", primary = false, onClick = onKill)
            PillButton("删除记录", primary = false, onClick = onRemove)
        }
    }
}

/*
 * Shows one host order's details and its actions: panel login, password reset, suspend or resume,
 * and renewal. Detail data and a busy flag come from the shared `HostViewModel`. Details are
 * reloaded whenever `orderId` changes, and taps on actions are ignored while the busy flag is set.
 * Actions report results through callbacks. Panel login navigates to an in-app web page, and
 * password reset stores the new password in local state, which opens a dialog outside the page
 * shell.
 */
package com.melteno.sdupan.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Login
import androidx.compose.material.icons.filled.Autorenew
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.PauseCircle
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.melteno.sdupan.ui.components.ListContainer
import com.melteno.sdupan.ui.components.ListRow
import com.melteno.sdupan.ui.components.RowDivider
import com.melteno.sdupan.ui.components.hostStateColor
import com.melteno.sdupan.ui.nav.Routes
import com.melteno.sdupan.ui.theme.blue
import com.melteno.sdupan.ui.theme.danger
import com.melteno.sdupan.ui.theme.purple
import com.melteno.sdupan.ui.theme.success
import com.melteno.sdupan.ui.theme.warning
import com.melteno.sdupan.ui.vm.HostViewModel
import com.melteno.sdupan.ui.vm.sharedHostViewModel

/** 主机详情：状态信息 + 登录面板 / 重置密码 / 暂停恢复 / 续费。 */
@Composable
fun HostDetailScreen(navController: NavHostController, orderId: Int, vm: HostViewModel = sharedHostViewModel()) {
    val state by vm.detailState.collectAsState()
    // `busy` adds "处理中…" to the subtitle and blocks action taps until the view model clears it.
    val busy by vm.actionState.collectAsState()
    val ctx = LocalContext.current
    // A null value means no dialog. `remember` is not saveable, so a shown password is dropped on
    // configuration change.
    var newPwd by remember { mutableStateOf<String?>(null) }
    // Keyed on `orderId`, so opening another order on the same composable reloads its details.
    LaunchedEffect(orderId) { vm.loadDetail(orderId) }
    val h = state.data
    PageShell("主机详情", navController, subtitle = "订单 #$orderId" + if (busy) " · 处理中…" else "") {
        if (h == null) {
            if (state.loading) PageLoading() else EmptyHint(state.error ?: "主机不存在")
            // This returns from the `PageShell` content only, so the password dialog below is
            // still composed.
            return@PageShell
        }
        // Only the string "1" counts as running. It decides whether the third action suspends or
        // resumes.
        val running = h.state == "1"
        // The action list is rebuilt on every recomposition, so the suspend/resume entry follows
        // the latest state.
        val acts = listOf(
            HostAct("登录控制面板", Icons.AutoMirrored.Filled.Login, purple) {
                vm.panelLogin(orderId) { p ->
                    val post = if (p.method.equals("POST", true)) encodeFields(p.fields) else ""
                    navController.navigate(Routes.web(p.loginUrl, post, "控制面板"))
                }
            },
            HostAct("重置密码", Icons.Filled.Key, warning) { vm.resetPassword(orderId) { newPwd = it } },
            if (running) HostAct("暂停主机", Icons.Filled.PauseCircle, danger) { vm.toggleSuspend(orderId, true) }
            else HostAct("恢复主机", Icons.Filled.PlayCircle, success) { vm.toggleSuspend(orderId, false) },
            HostAct("续费", Icons.Filled.Autorenew, blue) { vm.renew(orderId) },
        )
        LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            item {
                ListContainer {
                    // A blank order number becomes null, so the row shows no subtitle at all.
                    ListRow(h.productName.ifBlank { "主机 #$orderId" }, h.orderNumber.ifBlank { null },
                        trailing = { Text(h.stateText.ifBlank { "未知" }, color = hostStateColor(h.state)) })
                    // Each detail row is preceded by a divider because the product row above is
                    // always first. Blank values display as "-".
                    listOf("主机账号" to h.hostUser, "开通时间" to h.openedAt, "到期时间" to h.expireAt).forEach { (k, v) ->
                        RowDivider()
                        ListRow(k, trailing = { Text(v.ifBlank { "-" }) })
                    }
                }
            }
            item {
                ListContainer {
                    // Dividers go only between actions, never before the first one.
                    acts.forEachIndexed { i, a ->
                        if (i > 0) RowDivider()
                        ListRow(a.title, icon = a.icon, iconTint = a.tint, onClick = { if (!busy) a.onClick() })
                    }
                }
            }
        }
    }
    // The dialog clears `newPwd` on every exit path: copy, close or outside dismiss.
    newPwd?.let { pwd ->
        AlertDialog(
            onDismissRequest = { newPwd = null },
            title = { Text("重置成功") },
            text = { Text("新密码：$pwd") },
            confirmButton = {
                TextButton(onClick = { copyToClipboard(ctx, "主机密码", pwd); toast(ctx, "密码已复制"); newPwd = null }) { Text("复制") }
            },
            dismissButton = { TextButton(onClick = { newPwd = null }) { Text("关闭") } },
        )
    }
}

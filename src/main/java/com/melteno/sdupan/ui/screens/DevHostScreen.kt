/*
 * Builds two Compose screens over a DevHostViewModel: a host list and a per-order detail page with
 * actions. Both sit inside RequireApiKey and PageShell. The list collects listState, reloads once
 * on entry, and opens the detail route with a host's id when its card is tapped. The detail page
 * collects detailState and loads it by orderId. Its action tiles call view-model methods with
 * callbacks: panel login becomes a navigation to a web route, and a password reset fills local
 * state that opens a dialog. InfoLine and ActionTile give the rows and tiles a shared look.
 */
package com.melteno.sdupan.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Autorenew
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Dns
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.Login
import androidx.compose.material.icons.filled.PauseCircle
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.google.gson.JsonObject
import com.melteno.sdupan.ui.components.EmptyState
import com.melteno.sdupan.ui.components.LoadingBlock
import com.melteno.sdupan.ui.components.GlassCard
import com.melteno.sdupan.ui.components.hostStateColor
import com.melteno.sdupan.ui.components.titleColor
import com.melteno.sdupan.ui.nav.Routes
import com.melteno.sdupan.ui.theme.blue
import com.melteno.sdupan.ui.theme.danger
import com.melteno.sdupan.ui.theme.localAccent
import com.melteno.sdupan.ui.theme.purple
import com.melteno.sdupan.ui.theme.success
import com.melteno.sdupan.ui.theme.textMuted
import com.melteno.sdupan.ui.theme.warning
import com.melteno.sdupan.ui.vm.DevHostViewModel

/** 开发者 API · 我的主机列表与详情。 */
@Composable
fun DevHostScreen(navController: NavHostController, vm: DevHostViewModel = viewModel()) {
    // Delegated collection, so each emission of listState recomposes the list with the new
    // loading, data and error values.
    val state by vm.listState.collectAsState()
    RequireApiKey(navController) {
        // Keyed on Unit, so the forced load runs once each time this block enters composition, not
        // on every recomposition.
        LaunchedEffect(Unit) { vm.loadList(force = true) }
        PageShell("我的主机", navController, subtitle = "开发者 API · 主机管理") {
            LazyColumn(
                modifier = Modifier.fillMaxWidth(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // The spinner shows only while loading with null or empty data, so a reload over a
                // list that is already shown keeps the old cards on screen.
                if (state.loading && state.data.isNullOrEmpty()) item { LoadingBlock() }
                val items = state.data.orEmpty()
                // Requires that loading has finished. During the first load the LoadingBlock above
                // is shown instead, so the two never appear together.
                if (items.isEmpty() && !state.loading) item { EmptyState("暂无主机，请前往网页端开通") }
                // LazyColumn keys must be unique. Two hosts with the same id would collide, since
                // the key is just the id with a "dh_" prefix.
                items(items, key = { "dh_${it.id}" }) { dh ->
                    GlassCard(
                        modifier = Modifier.fillMaxWidth(),
                        onClick = { navController.navigate(Routes.devHostDetail(dh.id)) },
                    ) { DevHostCard(dh, hostStateColor(dh.state.toString()), navController) }
                }
            }
        }
    }
}

@Composable
fun DevHostDetailScreen(navController: NavHostController, orderId: Int, vm: DevHostViewModel = viewModel()) {
    // Read outside RequireApiKey, so dh and the dialog state exist even when the key gate shows
    // something else.
    val state by vm.detailState.collectAsState()
    val dh = state.data
    val ctx = LocalContext.current
    // Holds the password returned by a reset. Non-null opens the dialog at the bottom, and both
    // dismiss and confirm set it back to null.
    var newPwd by remember { mutableStateOf<String?>(null) }
    RequireApiKey(navController) {
        // Keyed on orderId, so opening a different order reloads the detail, while recompositions
        // for the same order do not.
        LaunchedEffect(orderId) { vm.loadDetail(orderId) }
        if (dh == null) {
            PageShell("主机详情", navController, subtitle = "订单 #$orderId") {
                // The message falls back in order: while loading it shows the loading text,
                // otherwise the error, otherwise "not found". For example, loading=false with
                // error=null gives "主机不存在".
                EmptyState(if (state.loading) "加载中…" else (state.error ?: "主机不存在"))
            }
            // Leaves only the RequireApiKey lambda. The password dialog below still composes.
            return@RequireApiKey
        }
        PageShell("主机详情", navController, subtitle = "订单 #$orderId") {
            LazyColumn(
                modifier = Modifier.fillMaxWidth(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                item {
                    GlassCard(modifier = Modifier.fillMaxWidth()) {
                        // Blank strings from the server show as "-" (and "未知" for the state text),
                        // so rows never render empty.
                        InfoLine("主机账号", dh.hostUser.ifBlank { "-" })
                        InfoLine("开通时间", dh.openedAt.ifBlank { "-" })
                        InfoLine("到期时间", dh.expireAt.ifBlank { "-" })
                        // The state text gets the same colour that the list card uses for this
                        // host's state.
                        InfoLine("运行状态", dh.stateText.ifBlank { "未知" }, valueColor = hostStateColor(dh.state.toString()))
                    }
                }
                item {
                    GlassCard(modifier = Modifier.fillMaxWidth()) {
                        // 顶部操作
                        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                            ActionTile("登录面板", Icons.Filled.Login, purple, modifier = Modifier.weight(1f)) {
                                // Navigation happens in the success callback. Null fields become
                                // an empty map, which encodeFields turns into the route argument
                                // next to the login URL.
                                vm.panelLogin(orderId) { panel ->
                                    val fields = panel.fields?.toMap() ?: emptyMap()
                                    navController.navigate(
                                        Routes.web(panel.loginUrl, encodeFields(fields), "控制面板")
                                    )
                                }
                            }
                            ActionTile("重置密码", Icons.Filled.Key, warning, modifier = Modifier.weight(1f)) {
                                // The new password arrives through the callback and opening the
                                // dialog is its only effect here.
                                vm.reset(orderId) { newPwd = it }
                            }
                        }
                        Spacer(Modifier.height(10.dp))
                        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                            // Only state 1 counts as running. Every other value shows the resume
                            // tile, and toggleSuspend receives the current flag so it knows which
                            // way to switch.
                            val running = dh.state == 1
                            ActionTile(
                                if (running) "暂停主机" else "恢复主机",
                                if (running) Icons.Filled.PauseCircle else Icons.Filled.PlayCircle,
                                if (running) danger else success,
                                modifier = Modifier.weight(1f),
                            ) { vm.toggleSuspend(orderId, running) }
                            ActionTile("续费 1 个月", Icons.Filled.Autorenew, blue, modifier = Modifier.weight(1f)) {
                                // The 1 matches the tile's "1 month" label.
                                vm.renew(orderId, 1)
                            }
                        }
                        Spacer(Modifier.height(10.dp))
                        Text(
                            "主机删除与升降级涉及计费，属于不可逆操作，请到网页端「用户中心 → 我的主机」完成。App 内可随时查看状态、重置密码、暂停恢复与续费。",
                            color = textMuted, fontSize = 11.sp, lineHeight = 16.sp,
                        )
                    }
                }
            }
        }
    }

    // Composed outside RequireApiKey, so the dialog appears whenever newPwd is set, whatever the
    // gate shows.
    newPwd?.let { pwd ->
        AlertDialog(
            onDismissRequest = { newPwd = null },
            title = { Text("重置成功") },
            text = {
                Column {
                    Text("请妥善保存新密码：", color = textMuted, fontSize = 13.sp)
                    Spacer(Modifier.height(8.dp))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(pwd, color = titleColor(), fontSize = 16.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                        Icon(
                            Icons.Filled.ContentCopy, null, tint = localAccent.current,
                            modifier = Modifier.size(18.dp).clickable {
                                // Copies under the label "主机密码" and then confirms with a toast.
                                // The dialog stays open until dismissed.
                                copyToClipboard(ctx, "主机密码", pwd)
                                toast(ctx, "密码已复制")
                            }
                        )
                    }
                }
            },
            confirmButton = { TextButton(onClick = { newPwd = null }) { Text("好的") } },
        )
    }
}

// 只保留原始类型的字段
private fun JsonObject.toMap(): Map<String, String> =
    entrySet().filter { it.value.isJsonPrimitive }.associate { it.key to it.value.asString }

/**
 * The label takes a fixed 84.dp column so values line up across rows. The value fills the rest, is
 * cut to one line with an ellipsis, and uses titleColor() when no colour is given.
 */
@Composable
private fun InfoLine(label: String, value: String, valueColor: Color? = null) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 7.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, color = textMuted, fontSize = 13.sp, modifier = Modifier.width(84.dp))
        Text(
            value, color = valueColor ?: titleColor(), fontSize = 13.sp,
            maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f),
        )
    }
}

/**
 * Modifier order matters here. clip comes before background and clickable, so the 12% tint fill
 * and the ripple follow the rounded corners. padding comes after clickable, so the whole padded
 * area responds to taps.
 */
@Composable
private fun ActionTile(
    title: String, icon: ImageVector, tint: Color,
    modifier: Modifier = Modifier, onClick: () -> Unit,
) {
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(14.dp))
            .background(tint.copy(alpha = 0.12f))
            .clickable(onClick = onClick)
            .padding(vertical = 14.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(icon, null, tint = tint, modifier = Modifier.size(22.dp))
        Spacer(Modifier.height(6.dp))
        // The title is held to one line with an ellipsis, so tiles sharing a Row by weight keep
        // the same height even with longer labels.
        Text(title, color = tint, fontSize = 11.sp, fontWeight = FontWeight.Medium, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

package com.melteno.sdupan.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.melteno.sdupan.core.Fmt
import com.melteno.sdupan.data.model.DevTransferItem
import com.melteno.sdupan.data.model.DevTransferMessage
import com.melteno.sdupan.ui.components.EmptyState
import com.melteno.sdupan.ui.components.GlassCard
import com.melteno.sdupan.ui.components.GradientButton
import com.melteno.sdupan.ui.components.OutlineButton
import com.melteno.sdupan.ui.components.SectionTitle
import com.melteno.sdupan.ui.theme.LocalAccent
import com.melteno.sdupan.ui.theme.LocalIsDark
import com.melteno.sdupan.ui.theme.Purple
import com.melteno.sdupan.ui.vm.DevTransferViewModel

// Detail content of a transfer: the empty state, the info card, the buy and refresh
// buttons, the message list and the reply field.
@Composable
internal fun devTransferDetailContent(
    d: DevTransferItem?,
    id: Int,
    navController: NavHostController,
    state: State<UiState<DevTransferItem>>,
    vm: DevTransferViewModel,
    msgs: State<List<DevTransferMessage>>,
    reply: MutableState<String>,
) {
    // With no item loaded, only a status line is shown: the loading text while loading, then the
    // error message, and "转让不存在" when there is no error. The early return keeps the info card,
    // buttons and reply field from being built without an item.
    if (d == null) {
        PageShell(title = "转让详情", navController = navController, subtitle = "开发者 API · 转让 #$id") {
            val s = state.value
            EmptyState(if (s.loading) "加载中…" else (s.error ?: "转让不存在"))
        }
        return
    }
    PageShell(title = "转让详情", navController = navController, subtitle = "开发者 API · 转让 #$id") {
        // The weight gives the list all height left in the shell column, so the reply row below it
        // stays at the bottom instead of being pushed off screen.
        LazyColumn(modifier = Modifier.fillMaxWidth().weight(1f), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            item { GlassCard(modifier = Modifier.fillMaxWidth()) {
                InfoLine("产品", d.productName.ifBlank { "-" })
                InfoLine("转让价", Fmt.money(d.price), valueColor = Purple)
                InfoLine("主机账号", d.hostUser.ifBlank { "-" })
                InfoLine("开通", d.atime.ifBlank { "-" })
                InfoLine("到期", d.ztime.ifBlank { "-" })
                // A blank status falls back to the "在售" label, unlike the other fields, which show
                // "-".
                InfoLine("状态", d.statusText.ifBlank { "在售" })
            } }
            item { Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                GradientButton("购买此主机", modifier = Modifier.weight(1f), leadingIcon = Icons.Default.ShoppingCart, onClickSafe = { devTransferBuy(vm, id, navController) })
                // Messages are held in separate state from the detail, so refreshing reloads both.
                OutlineButton("刷新详情", modifier = Modifier.weight(1f), onClickSafe = { vm.loadDetail(id); vm.loadMessages(id) })
            } }
            item { SectionTitle("互动") }
            // The placeholder is only added for an empty list; the items call after it then adds
            // nothing.
            if (msgs.value.isEmpty()) { item { EmptyState("暂无消息") } }
            // Keys come from message ids, so rows keep their state when the list changes. Two
            // messages with the same id would give duplicate keys, which LazyColumn rejects at
            // runtime.
            items(msgs.value, key = { "xmsg_" + it.id }) { m -> devTransferMessageItem(m, id, vm) }
        }
        Column(modifier = Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                val isDark = LocalIsDark.current
                // The reply text lives in the caller's state, so it survives recomposition and is
                // the same value the send button reads.
                OutlinedTextField(value = reply.value, onValueChange = { reply.value = it }, modifier = Modifier.weight(1f).height(50.dp), shape = RoundedCornerShape(14.dp),
                    colors = OutlinedTextFieldDefaults.colors(focusedTextColor = isDark.let { if (it) Color(0xFFF1EDFF) else Color.Black }, unfocusedTextColor = isDark.let { if (it) Color(0xFFF1EDFF) else Color.Black },
                        focusedContainerColor = isDark.let { if (it) Color(0x1AFFFFFF) else Color(0x0A000000) }, unfocusedContainerColor = isDark.let { if (it) Color(0x0DFFFFFF) else Color(0x0A000000) },
                        focusedBorderColor = LocalAccent.current, unfocusedBorderColor = Color(if (isDark) 0x33FFFFFF else 0x14000000)),
                    placeholder = { Text("回复…") })
                Spacer(Modifier.width(8.dp))
                IconButton(onClick = { devTransferSendReply(vm, id, reply) }) { Icon(Icons.AutoMirrored.Filled.Send, null) }
            }
        }
    }
}

/*
 * Shows the developer ticket list, a dialog for filing a new ticket, and a read-only conversation
 * view for one ticket. The list and detail composables each collect their own StateFlows from a
 * shared DevTicketViewModel type and start loading through a LaunchedEffect inside RequireApiKey.
 * Tapping a list row navigates to the detail route with the ticket id, and the detail screen loads
 * that id and shows its messages with MessageBubble. DevInput gives the submit dialog's fields a
 * theme-aware outlined style, and the dialog passes typed text straight to the view model's
 * submit.
 */
package com.melteno.sdupan.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.melteno.sdupan.data.model.DevTicket
import com.melteno.sdupan.data.model.TicketMessage
import com.melteno.sdupan.ui.components.EmptyState
import com.melteno.sdupan.ui.components.LoadingBlock
import com.melteno.sdupan.ui.components.GlassCard
import com.melteno.sdupan.ui.components.GradientButton
import com.melteno.sdupan.ui.components.PillButton
import com.melteno.sdupan.ui.components.StatusChip
import com.melteno.sdupan.ui.components.titleColor
import com.melteno.sdupan.ui.nav.Routes
import com.melteno.sdupan.ui.theme.LocalAccent
import com.melteno.sdupan.ui.theme.LocalIsDark
import com.melteno.sdupan.ui.theme.success
import com.melteno.sdupan.ui.theme.textMuted
import com.melteno.sdupan.ui.vm.DevTicketViewModel

@Composable
fun DevTicketScreen(navController: NavHostController, vm: DevTicketViewModel = viewModel()) {
    // State is collected outside RequireApiKey, so the submit dialog below can read and change
    // showSubmit whatever that wrapper renders.
    val state by vm.listState.collectAsState()
    var showSubmit by remember { mutableStateOf(false) }
    RequireApiKey(navController) {
        // Keyed on Unit, so the load runs once each time this content enters composition, not on
        // every recomposition.
        LaunchedEffect(Unit) { vm.loadList(true) }
        PageShell(
            title = "工单中心",
            navController = navController,
            actions = { PillButton(text = "+ 提交", onClick = { showSubmit = true }) },
            subtitle = "开发者 API · 工单",
        ) {
            // A null payload, for example before the first response, is treated as an empty list
            // so the rows below have one input.
            val list = state.data?.list ?: emptyList()
            LazyColumn(
                modifier = Modifier.fillMaxWidth(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // The spinner shows only while the list is empty, so a reload over existing rows
                // keeps them visible instead of blanking the screen.
                if (state.loading && list.isEmpty()) item { LoadingBlock() }
                // Together with the line above, an empty list shows exactly one of spinner or
                // empty notice, chosen by the loading flag.
                if (list.isEmpty() && !state.loading) item { EmptyState("暂无工单", "提交工单可联系管理员协助") }
                // Prefixing the id keeps these keys distinct from any other string keys in the
                // same LazyColumn.
                items(list, key = { "dt_${it.id}" }) { ticket -> DevTicketItem(ticket, navController) }
            }
        }
    }

    if (showSubmit) {
        // Because these remember calls sit inside the if, closing the dialog drops the text, so
        // reopening starts with blank fields.
        var title by remember { mutableStateOf("") }
        var content by remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { showSubmit = false },
            confirmButton = { TextButton(onClick = { vm.submit(title, content) { showSubmit = false } }) { Text("提交") } },
            dismissButton = { TextButton(onClick = { showSubmit = false }) { Text("取消") } },
            title = { Text("提交工单") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // The bare false is the multiline argument, giving a single-line title field.
                    DevInput(title, { title = it }, "标题", false)
                    DevInput(content, { content = it }, "问题描述", multiline = true)
                }
            },
        )
    }
}

@Composable
fun DevTicketDetailScreen(navController: NavHostController, id: Int, vm: DevTicketViewModel = viewModel()) {
    val state by vm.detailState.collectAsState()
    val messages by vm.messagesState.collectAsState()
    // The payload is read once per recomposition, and the null check below decides between the
    // placeholder page and the full view.
    val d = state.data
    RequireApiKey(navController) {
        // Keyed on id, so opening a different ticket in the same composable instance reloads it.
        LaunchedEffect(id) { vm.loadDetail(id) }
        if (d == null) {
            PageShell("工单 #$id", navController, subtitle = "开发者 API · 工单对话") {
                // The message priority is loading text first, then the state's error, then a
                // not-found text, for example loading=false with error=null shows the not-found
                // text.
                EmptyState(if (state.loading) "加载中…" else (state.error ?: "工单不存在"))
            }
            // Leaves the RequireApiKey lambda early so only the placeholder page is built when
            // there is no payload.
            return@RequireApiKey
        }
        PageShell(d.title.ifBlank { "工单 #$id" }, navController, subtitle = "开发者 API · 工单对话") {
            // Only selects the footer wording, and the view stays read-only whether the ticket is
            // open or closed.
            val closed = !d.isOpen
            LazyColumn(
                modifier = Modifier.fillMaxWidth().weight(1f),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                item { Text("对话记录", color = textMuted, fontSize = 12.sp) }
                // The heading is still shown above the empty notice, so the page keeps its layout
                // when there are no messages.
                if (messages.isEmpty()) item { EmptyState("暂无对话消息") }
                // Keys lead with the message's position, so two messages with the same time and
                // content (a reply sent twice) still get unique keys.
                itemsIndexed(messages, key = { i, m -> "tm_${i}_${m.time}_${m.content}" }) { _, m -> MessageBubble(m) }
            }
            Column(modifier = Modifier.fillMaxWidth().padding(12.dp)) {
                Text(
                    text = if (closed) "该工单已关闭。如需继续沟通，请重新提交一条新工单。" else "工单回复与关闭请在网页端「用户中心 → 工单」继续，App 内可随时查看最新进度。",
                    color = textMuted,
                    fontSize = 12.sp,
                    lineHeight = 17.sp,
                )
                Spacer(Modifier.height(10.dp))
                // Pops the back stack rather than navigating to the list, so the existing list
                // entry is reused.
                GradientButton("返回工单列表", Modifier.fillMaxWidth(), height = 44.dp) { navController.popBackStack() }
            }
        }
    }
}

// 工单列表行：标题、状态与时间，点击进入对话
@Composable
private fun DevTicketItem(t: DevTicket, navController: NavHostController) {
    // Builds the detail route from the ticket id, which DevTicketDetailScreen then loads.
    GlassCard(Modifier.fillMaxWidth(), onClick = { navController.navigate(Routes.devTicketDetail(t.id)) }) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(t.title.ifBlank { "工单 #${t.id}" }, color = titleColor(), fontSize = 15.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, modifier = Modifier.weight(1f))
            // The server's state text wins when present, and otherwise open maps to one label and
            // closed to another; the chip colour always follows isOpen, even when custom text is
            // shown.
            StatusChip(t.stateText.ifBlank { if (t.isOpen) "处理中" else "已关闭" }, if (t.isOpen) success else textMuted)
        }
        Spacer(Modifier.height(4.dp))
        // Falls back to the creation time when the update time is blank.
        Text("#${t.id} · ${t.updateTime.ifBlank { t.addTime }}", color = textMuted, fontSize = 11.sp)
    }
}

/**
 * Renders one chat message as a bubble, with admin messages on the left in an accent tint and the
 * user's messages on the right in a fixed light colour, each capped at 82% of the row width and
 * labelled with sender and time.
 */
@Composable
fun MessageBubble(m: TicketMessage) {
    val accent = LocalAccent.current
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = if (m.fromAdmin) Arrangement.Start else Arrangement.End,
        verticalAlignment = Alignment.Top,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth(0.82f)
                .clip(RoundedCornerShape(12.dp))
                .background(if (m.fromAdmin) accent.copy(alpha = 0.12f) else Color(0xFFEEF2FF))
                .padding(12.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = if (m.fromAdmin) "官方客服" else m.who.ifBlank { "我" },
                    color = if (m.fromAdmin) accent else Color(0xFF334155),
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                )
                Spacer(Modifier.width(8.dp))
                Text(m.time.ifBlank { "" }, color = textMuted, fontSize = 10.sp)
            }
            Spacer(Modifier.height(4.dp))
            // Light text is used only for admin bubbles in dark theme, while user bubbles keep
            // dark text because their background stays light in both themes.
            Text(m.content, color = if (LocalIsDark.current && m.fromAdmin) Color(0xFFE8E3F5) else Color(0xFF1F2937), fontSize = 13.sp, lineHeight = 18.sp)
        }
    }
}

/**
 * Wraps OutlinedTextField with colours chosen from the dark-theme flag and a focused border taken
 * from the accent; multiline fields get a fixed 110dp height and lose single-line mode, and in
 * light theme the focused and unfocused fills are the same, so only the border marks focus.
 */
@Composable
private fun DevInput(value: String, onChange: (String) -> Unit, placeholder: String, multiline: Boolean) {
    val dark = LocalIsDark.current
    val accent = LocalAccent.current
    val itemMod = Modifier.fillMaxWidth().let { if (multiline) it.height(110.dp) else it }
    val shape = RoundedCornerShape(14.dp)
    val border = if (dark) Color(0x33FFFFFF) else Color(0x14000000)
    val focusedContainer = if (dark) Color(0x1AFFFFFF) else Color(0x0A000000)
    val unfocusedContainer = if (dark) Color(0x0DFFFFFF) else Color(0x0A000000)
    OutlinedTextField(
        value = value, onValueChange = onChange, modifier = itemMod, singleLine = !multiline,
        placeholder = { Text(placeholder, color = textMuted, fontSize = 13.sp) }, shape = shape,
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = if (dark) Color(0xFFF1EDFF) else Color.Black,
            unfocusedTextColor = if (dark) Color(0xFFF1EDFF) else Color.Black,
            focusedContainerColor = focusedContainer,
            unfocusedContainerColor = unfocusedContainer,
            focusedBorderColor = accent,
            unfocusedBorderColor = border,
        ),
    )
}

/*
 * Shows the user's support tickets and lets them file a new one. TicketScreen collects
 * MiscViewModel.ticketState, asks the view model to load once, and then draws a spinner, an empty
 * prompt or the list. TicketRow maps each TicketItem's string state code to a colour and an icon.
 * Both submit buttons only set a local submitOpen flag, which shows SubmitTicketDialog. Confirm
 * passes the trimmed text to vm.submitTicket, and the dialog closes through the callback given to
 * that call, or on dismiss. ticketFieldColors gives the dialog's two inputs the same border and
 * text colours.
 */
package com.melteno.sdupan.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material.icons.filled.HourglassEmpty
import androidx.compose.material.icons.filled.SupportAgent
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.melteno.sdupan.data.model.TicketItem
import com.melteno.sdupan.ui.components.EmptyState
import com.melteno.sdupan.ui.components.GlassCard
import com.melteno.sdupan.ui.components.StatusChip
import com.melteno.sdupan.ui.components.mutedColor
import com.melteno.sdupan.ui.components.titleColor
import com.melteno.sdupan.ui.theme.Blue
import com.melteno.sdupan.ui.theme.Danger
import com.melteno.sdupan.ui.theme.LocalAccent
import com.melteno.sdupan.ui.theme.LocalIsDark
import com.melteno.sdupan.ui.theme.Radius
import com.melteno.sdupan.ui.theme.Success
import com.melteno.sdupan.ui.theme.TextMuted
import com.melteno.sdupan.ui.theme.Warning
import com.melteno.sdupan.ui.vm.MiscViewModel

/**
 * "我的工单"页：顶栏（"我的工单" + "客服将在 24 小时内响应"）+ "提交工单"主色按钮，
 * 列表（无则“暂无工单记录”+“遇到问题？提交工单”卡片，带"提交工单"按钮）。
 */
@Composable
fun TicketScreen(navController: NavHostController, vm: MiscViewModel = viewModel()) {
    // collectAsState recomposes the screen on every ticketState emission; only the loading and
    // data fields are read here.
    val ticketState by vm.ticketState.collectAsState()
    // This flag is held with remember, not rememberSaveable, so it survives recomposition but is
    // not restored after the activity is recreated.
    var submitOpen by remember { mutableStateOf(false) }
    // The Unit key runs the load once when the screen enters composition; recompositions do not
    // repeat it.
    LaunchedEffect(Unit) { vm.loadTickets() }

    // The header action and the empty-state button do the same thing: each only sets submitOpen to
    // true.
    PageShell(
        title = "我的工单",
        navController = navController,
        subtitle = "客服将在 24 小时内响应",
        actions = {
            Box(
                Modifier.clip(RoundedCornerShape(Radius.pill))
                    .background(LocalAccent.current)
                    .clickable { submitOpen = true }
                    .padding(horizontal = 12.dp, vertical = 6.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Filled.Add, null, Modifier.size(14.dp), Color.White)
                    Spacer(Modifier.width(4.dp))
                    Text("提交工单", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                }
            }
        },
    ) {
        // A null data and a null list both become an empty list. A finished load with nothing to
        // show therefore lands in the empty-state branch, and the list is drawn by index with no
        // item keys.
        val list = ticketState.data?.list.orEmpty()
        when {
            // The spinner appears only while there is no data yet; a reload with data present
            // keeps the old list on screen. This check must stay ahead of list.isEmpty(), or the
            // first load would show the empty prompt instead of progress.
            ticketState.loading && ticketState.data == null ->
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = LocalAccent.current)
                }
            // Reached when loading is done (or data already exists) and there are no items,
            // including when data is still null after loading ends.
            list.isEmpty() ->
                Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
                    Spacer(Modifier.height(24.dp))
                    EmptyState(text = "暂无工单记录", icon = Icons.Filled.SupportAgent)
                    Spacer(Modifier.height(8.dp))
                    GlassCard(Modifier.fillMaxWidth()) {
                        Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                            Text("遇到问题？", color = titleColor(), fontSize = 15.sp, fontWeight = FontWeight.Bold)
                            Spacer(Modifier.height(6.dp))
                            Text(
                                "描述您遇到的问题并提交工单，客服会尽快为您处理。",
                                color = mutedColor(), fontSize = 12.sp,
                            )
                            Spacer(Modifier.height(14.dp))
                            Box(
                                Modifier.fillMaxWidth().height(46.dp)
                                    .clip(RoundedCornerShape(Radius.pill))
                                    .background(LocalAccent.current)
                                    .clickable { submitOpen = true },
                                contentAlignment = Alignment.Center,
                            ) { Text("提交工单", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.SemiBold) }
                        }
                    }
                }
            else ->
                LazyColumn(
                    modifier = Modifier.fillMaxWidth(),
                    contentPadding = PaddingValues(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 28.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) { items(list.size) { TicketRow(list[it]) } }
        }
    }

    // The dialog is composed outside PageShell so it covers the whole page. It leaves composition
    // when the flag is false, so its fields start blank each time it opens.
    if (submitOpen) {
        // Confirm does not clear submitOpen itself. The dialog stays open, keeping the typed text,
        // until submitTicket invokes the trailing lambda.
        SubmitTicketDialog(
            onDismiss = { submitOpen = false },
            onConfirm = { title, content ->
                vm.submitTicket(title, content) { submitOpen = false }
            },
        )
    }
}

/** 工单列表项：状态图标块 + 标题 + 编号与时间 + StatusChip。 */
@Composable
private fun TicketRow(item: TicketItem) {
    // state is a string code: "1" gives Warning, "2" Success, "3" Danger, and any other value,
    // including null, gives Blue.
    val color = when (item.state) {
        "1" -> Warning
        "2" -> Success
        "3" -> Danger
        else -> Blue
    }
    GlassCard(Modifier.fillMaxWidth(), padding = 14.dp) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The icon tile uses the state colour at 13% alpha as its background and the full
            // colour for the icon.
            Box(
                Modifier.size(40.dp)
                    .background(color.copy(alpha = 0.13f), RoundedCornerShape(Radius.sm)),
                contentAlignment = Alignment.Center,
            ) {
                // Only state "1" gets the hourglass; every other state, including unknown ones,
                // shows the chat icon.
                Icon(
                    if (item.state == "1") Icons.Filled.HourglassEmpty else Icons.Filled.Chat,
                    null,
                    Modifier.size(20.dp), color,
                )
            }
            Spacer(Modifier.width(12.dp))
            // weight(1f) gives this column the leftover width, so the chip keeps its size and a
            // long title is cut with an ellipsis.
            Column(modifier = Modifier.weight(1f)) {
                // A null or blank title falls back to the ticket number; for example, id 42 with
                // title "  " shows "工单 #42".
                Text(
                    item.title?.ifBlank { null } ?: "工单 #${item.id}",
                    color = titleColor(), fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
                    overflow = TextOverflow.Ellipsis, maxLines = 1,
                )
                Spacer(Modifier.height(4.dp))
                // A null or blank time prints "-", giving "编号 #42 · -".
                Text(
                    "编号 #${item.id} · ${item.time?.ifBlank { null } ?: "-"}",
                    color = TextMuted, fontSize = 11.sp,
                )
            }
            Spacer(Modifier.width(8.dp))
            // The chip label falls back to "待处理" when stateText is null or blank, while its colour
            // still comes from state alone.
            StatusChip(text = item.stateText?.ifBlank { null } ?: "待处理", color = color)
        }
    }
}

// ── 提交工单对话框（标题 + 详细描述）────────────────
@Composable
private fun SubmitTicketDialog(
    onDismiss: () -> Unit,
    onConfirm: (title: String, content: String) -> Unit,
) {
    // Both field values live inside the dialog and are dropped when it leaves composition.
    var title by remember { mutableStateOf("") }
    var content by remember { mutableStateOf("") }
    // Both fields need a non-whitespace character; a value of only spaces keeps the submit button
    // disabled.
    val valid = title.isNotBlank() && content.isNotBlank()
    // The body column is capped at 400dp and scrolls, so a long description cannot push the
    // buttons off screen.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = { onConfirm(title.trim(), content.trim()) }, enabled = valid) {
                // The label colour follows valid, because a custom colour here overrides the
                // button's own disabled tint.
                Text("提交", color = if (valid) LocalAccent.current else TextMuted)
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } },
        title = { Text("提交工单") },
        text = {
            Column(Modifier.heightIn(max = 400.dp).verticalScroll(rememberScrollState())) {
                Text("问题标题", color = titleColor(), fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.height(6.dp))
                // singleLine keeps the title to one line, so pressing Enter does not add a
                // newline.
                OutlinedTextField(
                    value = title, onValueChange = { title = it },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text("请输入问题标题") },
                    singleLine = true,
                    shape = RoundedCornerShape(Radius.md),
                    colors = ticketFieldColors(),
                )
                Spacer(Modifier.height(12.dp))
                Text("详细描述", color = titleColor(), fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.height(6.dp))
                // The description field is multi-line and at least 130dp tall; it grows with the
                // text, and the outer column scrolls once the 400dp cap is reached.
                OutlinedTextField(
                    value = content, onValueChange = { content = it },
                    modifier = Modifier.fillMaxWidth().heightIn(min = 130.dp),
                    placeholder = { Text("请详细描述您遇到的问题") },
                    shape = RoundedCornerShape(Radius.md),
                    colors = ticketFieldColors(),
                )
            }
        },
    )
}

/**
 * The transparent containers let the dialog surface show through. The unfocused border is 20%
 * white when LocalIsDark is true and translucent black otherwise, and the focused border uses the
 * accent colour.
 */
@Composable
private fun ticketFieldColors(): TextFieldColors = OutlinedTextFieldDefaults.colors(
    focusedTextColor = titleColor(),
    unfocusedTextColor = titleColor(),
    focusedContainerColor = Color.Transparent,
    unfocusedContainerColor = Color.Transparent,
    focusedBorderColor = LocalAccent.current,
    unfocusedBorderColor = if (LocalIsDark.current) Color.White.copy(alpha = 0.2f) else Color(0x22000000),
)

/*
 * Screen for redeeming a card code and viewing past redemptions, built on PointsViewModel. The
 * input keeps a trimmed code in local state, and the redeem button passes it to vm.useCdkey and
 * then clears the field. The redemption list only reads vm.cdkeyLogState, which is requested once
 * when the screen enters composition. CdkeyLogRow picks the icon, colour and title for each log
 * entry from its points and money amounts, and InfoLine draws the numbered usage steps.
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
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ConfirmationNumber
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Redeem
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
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
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.melteno.sdupan.core.Fmt
import com.melteno.sdupan.data.model.CdkeyLogItem
import com.melteno.sdupan.ui.components.GlassCard
import com.melteno.sdupan.ui.components.SectionHeader
import com.melteno.sdupan.ui.components.mutedColor
import com.melteno.sdupan.ui.components.titleColor
import com.melteno.sdupan.ui.theme.LocalAccent
import com.melteno.sdupan.ui.theme.LocalAccentSecondary
import com.melteno.sdupan.ui.theme.LocalIsDark
import com.melteno.sdupan.ui.theme.Pink
import com.melteno.sdupan.ui.theme.Radius
import com.melteno.sdupan.ui.theme.Success
import com.melteno.sdupan.ui.theme.TextMuted
import com.melteno.sdupan.ui.theme.Warning
import com.melteno.sdupan.ui.vm.PointsViewModel

/** 卡密兑换：输入卡密进行兑换，下方列出兑换记录 */
@Composable fun CdkeyScreen(navController: NavHostController, vm: PointsViewModel = viewModel()) {
    // Survives recomposition but not leaving the screen; every edit is trimmed, so a pasted "
    // ABC123 " is stored as "ABC123".
    var code by remember { mutableStateOf("") } // 用户输入的兑换码
    // Recomposes the screen whenever the view model publishes a new log state; only loading and
    // data.list are read below.
    val logState by vm.cdkeyLogState.collectAsState()
    // 进入页面加载兑换记录
    LaunchedEffect(Unit) { vm.loadCdkeyLog() }

    // The actions slot holds a pill-shaped text link that navigates to the "points" route.
    PageShell(
        title = "卡密兑换",
        navController = navController,
        subtitle = "输入卡密即可兑换积分或账户余额",
        actions = {
            Box(Modifier.clip(RoundedCornerShape(Radius.pill)).clickable { navController.navigate("points") }.padding(horizontal = 10.dp, vertical = 6.dp)) {
                Text("积分商城", color = LocalAccent.current, fontSize = 12.sp)
            }
        }
    ) {
        // Item order is fixed: input card, usage notes, log header, then a loading card, an empty
        // card or one row per log entry.
        LazyColumn(
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 28.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // 兑换码输入卡片
            item {
                GlassCard(modifier = Modifier.fillMaxWidth(), padding = 18.dp) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Circular badge filled with a gradient from the primary accent to the
                        // secondary accent.
                        Box(Modifier.size(44.dp).background(Brush.linearGradient(listOf(LocalAccent.current, LocalAccentSecondary.current)), CircleShape), contentAlignment = Alignment.Center) {
                            Icon(Icons.Filled.ConfirmationNumber, contentDescription = null, modifier = Modifier.size(22.dp), tint = Color.White)
                        }
                        Spacer(Modifier.width(12.dp))
                        Column {
                            Text("卡密兑换", color = titleColor(), fontSize = 16.sp, fontWeight = FontWeight.Bold)
                            Spacer(Modifier.height(2.dp))
                            Text("支持积分卡 / 余额卡 / 会员卡", color = TextMuted, fontSize = 11.sp)
                        }
                    }
                    Spacer(Modifier.height(16.dp))
                    // Because onValueChange trims, a trailing space typed at the end disappears
                    // immediately; only spaces inside the code are kept.
                    OutlinedTextField(
                        value = code, onValueChange = { code = it.trim() },
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = { Text("请输入卡密", color = titleColor().copy(alpha = 0.5f), fontSize = 13.sp) },
                        leadingIcon = { Icon(Icons.Filled.Redeem, contentDescription = null, tint = LocalAccent.current, modifier = Modifier.size(18.dp)) },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                        shape = RoundedCornerShape(Radius.md),
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = titleColor(), unfocusedTextColor = titleColor(),
                            focusedBorderColor = LocalAccent.current,
                            unfocusedBorderColor = if (LocalIsDark.current) Color(0x33FFFFFF) else Color(0x22000000),
                            focusedContainerColor = Color.Transparent, unfocusedContainerColor = Color.Transparent
                        )
                    )
                    Spacer(Modifier.height(14.dp))
                    // Redeeming needs at least one non-whitespace character; for an empty code the
                    // button is dimmed to 35% alpha and its click is disabled.
                    val canRedeem = code.isNotBlank()
                    // The click hands the current code to useCdkey first and only then clears the
                    // field, so the view model receives the value the user saw.
                    Box(
                        modifier = Modifier.fillMaxWidth().height(48.dp)
                            .clip(RoundedCornerShape(Radius.pill))
                            .background(if (canRedeem) LocalAccent.current else LocalAccent.current.copy(alpha = 0.35f))
                            .clickable(enabled = canRedeem) { vm.useCdkey(code); code = "" },
                        contentAlignment = Alignment.Center
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Icon(Icons.Filled.Redeem, contentDescription = null, modifier = Modifier.size(18.dp), tint = Color.White)
                            Spacer(Modifier.width(6.dp))
                            Text("立即兑换", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                        }
                    }
                }
            }

            // 使用说明
            item {
                GlassCard(modifier = Modifier.fillMaxWidth(), padding = 14.dp) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Filled.Info, contentDescription = null, tint = Pink, modifier = Modifier.size(16.dp))
                        Spacer(Modifier.width(6.dp))
                        Text("使用说明", color = titleColor(), fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                    }
                    Spacer(Modifier.height(6.dp))
                    // The indices are passed as strings and drawn as-is inside InfoLine's badge.
                    InfoLine("1", "请在小程序领取卡密，复制后粘贴到上方输入框")
                    InfoLine("2", "点击\u201c立即兑换\u201d，兑换成功后积分或余额会自动到账")
                    InfoLine("3", "兑换结果会显示在页面下方，并记录到兑换记录中")
                }
            }

            // 兑换记录
            item { SectionHeader("兑换记录", trailing = "${logState.data?.list?.size ?: 0} 条") }
            // The placeholder appears only on the first load; during a reload that already has
            // data, the old list stays visible instead of flashing "加载中…".
            if (logState.loading && logState.data == null) {
                item { GlassCard(modifier = Modifier.fillMaxWidth(), padding = 20.dp) { Text("加载中…", color = TextMuted, fontSize = 13.sp) } }
            } else {
                // A null data or a null list both count as empty, so the empty card is shown
                // rather than a crash.
                val logs = logState.data?.list ?: emptyList()
                if (logs.isEmpty()) {
                    item { GlassCard(modifier = Modifier.fillMaxWidth(), padding = 24.dp) { Text("暂无兑换记录", color = TextMuted, fontSize = 13.sp) } }
                } else {
                    // Rows are addressed by index without keys, so Compose ties each row's state
                    // to its position in the list.
                    items(logs.size) { idx -> CdkeyLogRow(logs[idx]) }
                }
            }
        }
    }
}

@Composable private fun CdkeyLogRow(item: CdkeyLogItem) {
    // True when either amount is positive; with points 0 and money 0 the row uses the Warning
    // colour and the ConfirmationNumber icon.
    val isBalance = item.points > 0 || item.money > 0
    val statusColor = if (isBalance) Success else Warning
    GlassCard(modifier = Modifier.fillMaxWidth(), padding = 14.dp) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.size(38.dp).background(statusColor.copy(alpha = 0.13f), RoundedCornerShape(Radius.sm)), contentAlignment = Alignment.Center) {
                Icon(if (isBalance) Icons.Filled.Redeem else Icons.Filled.ConfirmationNumber, contentDescription = null, modifier = Modifier.size(19.dp), tint = statusColor)
            }
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                // Points take precedence over money: an entry with points 100 and money 5 is
                // titled "+100 积分" and the money is not shown.
                val title = when {
                    item.points > 0 -> "积分卡密 · +${item.points} 积分"
                    // The money amount is formatted through Fmt.money.
                    item.money > 0 -> "余额卡密 · +${Fmt.money(item.money)}"
                    else -> "卡密兑换"
                }
                // Long titles are cut to one line with an ellipsis so the status pill on the right
                // keeps its space.
                Text(title, color = titleColor(), fontSize = 14.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Spacer(Modifier.height(3.dp))
                // A blank time is shown as "-" so the row height stays consistent.
                Text(item.time.ifBlank { "-" }, color = TextMuted, fontSize = 11.sp)
            }
            // A blank stateText falls back to "成功", but the pill colour still follows isBalance;
            // an entry with zero amounts and no state therefore reads "成功" in the Warning colour.
            Box(
                modifier = Modifier.clip(RoundedCornerShape(Radius.pill)).background(statusColor.copy(alpha = 0.14f)).padding(horizontal = 10.dp, vertical = 4.dp),
                contentAlignment = Alignment.TopStart
            ) { Text(item.stateText.ifBlank { "成功" }, color = statusColor, fontSize = 11.sp, fontWeight = FontWeight.Medium) }
        }
    }
}

/**
 * Draws a numbered usage step: a small pink circle holding the index, followed by the step text.
 */
@Composable private fun InfoLine(index: String, text: String) {
    // Top alignment keeps the badge level with the first line when the step text wraps onto
    // several lines.
    Row(Modifier.padding(vertical = 4.dp), verticalAlignment = Alignment.Top) {
        Box(Modifier.size(18.dp).background(Pink.copy(alpha = 0.14f), CircleShape), contentAlignment = Alignment.Center) { Text(index, color = Pink, fontSize = 10.sp, fontWeight = FontWeight.Bold) }
        Spacer(Modifier.width(8.dp))
        // The 18sp line height keeps wrapped lines evenly spaced, and the muted colour follows the
        // theme through mutedColor().
        Text(text, color = mutedColor(), fontSize = 12.sp, lineHeight = 18.sp)
    }
}

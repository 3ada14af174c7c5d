/*
 * Shows the help centre: it asks MiscViewModel to load help data, then renders the view model's
 * help state inside PageShell as a lazy list. The list has contact channels, expandable FAQ rows
 * and a closing card with two navigation buttons. Tapping a channel copies its value to the
 * clipboard, and channels whose action is "ticket" also open the ticket route. Icons are picked
 * from each channel's text fields, while tints are picked from its position in the list. Each FAQ
 * row keeps its own open or closed state.
 */
package com.melteno.sdupan.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Forum
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.HelpOutline
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.SupportAgent
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.melteno.sdupan.data.model.HelpChannel
import com.melteno.sdupan.data.model.HelpFaq
import com.melteno.sdupan.ui.components.GlassCard
import com.melteno.sdupan.ui.components.SectionHeader
import com.melteno.sdupan.ui.components.mutedColor
import com.melteno.sdupan.ui.components.titleColor
import com.melteno.sdupan.ui.theme.Blue
import com.melteno.sdupan.ui.theme.LocalAccent
import com.melteno.sdupan.ui.theme.Pink
import com.melteno.sdupan.ui.theme.Purple
import com.melteno.sdupan.ui.theme.Radius
import com.melteno.sdupan.ui.theme.Sky
import com.melteno.sdupan.ui.theme.TextMuted
import com.melteno.sdupan.ui.vm.MiscViewModel
import androidx.compose.runtime.LaunchedEffect

/**
 * 帮助中心（使用 MiscViewModel.helpState）：
 *  - 复用 GlassCard / SectionHeader 等共用组件。
 *  - 联系渠道点击后复制内容到剪贴板；工单类渠道跳转到工单页。
 *  - 常见问题可展开答案。
 */
@Composable
fun HelpScreen(
    navController: NavHostController,
    vm: MiscViewModel = viewModel(),
) {
    // Recomposes whenever helpState emits, so the spinner, channels and FAQ all come from this one
    // state object.
    val state by vm.helpState.collectAsState()
    val clipboard = LocalClipboardManager.current

    // The Unit key runs loadHelp once each time this screen enters composition, not on every
    // recomposition; returning to the screen triggers another load.
    LaunchedEffect(Unit) { vm.loadHelp() }

    PageShell(
        title = "帮助中心",
        navController = navController,
        subtitle = "遇到问题？我们随时为您服务",
    ) {
        val data = state.data
        // The spinner appears only while loading with no data at all; if earlier data exists, a
        // reload keeps showing it. The return leaves the PageShell content lambda, so the list
        // below is skipped.
        if (state.loading && data == null) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = LocalAccent.current)
            }
            return@PageShell
        }

        LazyColumn(
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 28.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // —— 联系渠道 ——
            item { SectionHeader("联系渠道") }
            // A null data object and a null channel list both become an empty list, so either case
            // shows the hint instead of cards.
            val channels = data?.channels.orEmpty()
            if (channels.isEmpty()) {
                item { EmptyHint("暂时无法连接", "请稍后再试，或前往「工单」登录后联系在线客服。") }
            } else {
                // Items are built by index rather than by element so the index can feed
                // channelTint.
                items(channels.size) { idx ->
                    val c = channels[idx]
                    ChannelCard(c, channelIcon(c), channelTint(idx)) {
                        // Copying happens before the action check, so a ticket channel with a
                        // value both copies it and navigates.
                        if (c.value.isNotBlank()) clipboard.setText(AnnotatedString(c.value))
                        // Only the "ticket" action does more than copy; "help" and any other
                        // string, including unknown ones, leave the screen as it is.
                        when (c.action) {
                            "ticket" -> navController.navigate("ticket")
                            "help" -> {}
                            else -> {} // link 类渠道：复制内容即可
                        }
                    }
                }
            }

            // —— 常见问题 ——
            item {
                Spacer(Modifier.height(6.dp))
                // The count uses the same source as the faq list below, so a missing list reads "0
                // 条" and the empty hint follows.
                SectionHeader("常见问题", trailing = "${data?.faq?.size ?: 0} 条")
            }
            val faq = data?.faq.orEmpty()
            if (faq.isEmpty()) {
                item { EmptyHint("暂无常见问题", "更多问题可在工单中直接咨询客服。") }
            } else {
                // No key is given, so each FaqRow's remembered open state is tied to its position;
                // if the list changes order, an open row may belong to a different question.
                items(faq.size) { i -> FaqRow(faq[i]) }
            }

            // —— 仍未解决？ ——
            item {
                Spacer(Modifier.height(6.dp))
                GlassCard(Modifier.fillMaxWidth()) {
                    Text("没找到答案？", color = titleColor(), fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(4.dp))
                    Text(
                        "提交工单后客服会在 24 小时内响应；紧急问题建议直接联系在线客服。",
                        color = mutedColor(), fontSize = 12.sp,
                    )
                    Spacer(Modifier.height(12.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        // The two buttons share the row equally through weight(1f). The filled one
                        // navigates to "ticket" and the tinted one to "products".
                        Box(
                            Modifier
                                .weight(1f)
                                .clip(RoundedCornerShape(Radius.pill))
                                .background(LocalAccent.current)
                                .clickable { navController.navigate("ticket") }
                                .padding(vertical = 11.dp),
                            contentAlignment = Alignment.Center,
                        ) {
                            Text("提交工单", color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                        }
                        Box(
                            Modifier
                                .weight(1f)
                                .clip(RoundedCornerShape(Radius.pill))
                                .background(LocalAccent.current.copy(alpha = 0.10f))
                                .clickable { navController.navigate("products") }
                                .padding(vertical = 11.dp),
                            contentAlignment = Alignment.Center,
                        ) {
                            Text("选购产品", color = LocalAccent.current, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Lays out a round tinted icon, the title and description, and an optional copy pill. A blank
 * title falls back to "在线客服", and a blank description is left out together with its spacer.
 */
@Composable
private fun ChannelCard(c: HelpChannel, icon: ImageVector, tint: Color, onClick: () -> Unit) {
    GlassCard(Modifier.fillMaxWidth(), onClick = onClick, padding = 14.dp) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                Modifier.size(42.dp).background(tint.copy(alpha = 0.14f), CircleShape),
                contentAlignment = Alignment.Center,
            ) { Icon(icon, contentDescription = null, modifier = Modifier.size(21.dp), tint = tint) }
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(
                    c.title.ifBlank { "在线客服" },
                    color = titleColor(), fontSize = 14.sp, fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis, maxLines = 1,
                )
                if (c.desc.isNotBlank()) {
                    Spacer(Modifier.height(2.dp))
                    Text(c.desc, color = TextMuted, fontSize = 11.sp, overflow = TextOverflow.Ellipsis, maxLines = 2)
                }
            }
            // The pill is shown under the same non-blank test the click handler uses before
            // copying, so it appears only when a tap really copies something.
            if (c.value.isNotBlank()) {
                Spacer(Modifier.width(8.dp))
                // 复制提示胶囊
                Box(
                    Modifier
                        .clip(RoundedCornerShape(Radius.pill))
                        .background(tint.copy(alpha = 0.12f))
                        .padding(horizontal = 10.dp, vertical = 5.dp),
                    contentAlignment = Alignment.TopStart,
                ) { Text("复制", color = tint, fontSize = 11.sp, fontWeight = FontWeight.Medium) }
            }
        }
    }
}

@Composable
private fun FaqRow(f: HelpFaq) {
    // The flag lives in remember, so it is lost when the row leaves composition, for example after
    // being scrolled far out of the lazy list.
    var open by remember { mutableStateOf(false) }
    // The arrow turns from 0 to 90 degrees over 220 ms when the row opens, so "›" points down, and
    // turns back when it closes.
    val rot by animateFloatAsState(if (open) 90f else 0f, animationSpec = tween(220), label = "faqArrow")
    GlassCard(Modifier.fillMaxWidth(), onClick = { open = !open }, padding = 14.dp) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Filled.HelpOutline, null, modifier = Modifier.size(17.dp), tint = LocalAccent.current)
            Spacer(Modifier.width(10.dp))
            Text(
                f.q.ifBlank { "常见问题" }, modifier = Modifier.weight(1f),
                color = titleColor(), fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
            )
            Text("›", color = TextMuted, fontSize = 18.sp, modifier = Modifier.rotate(rot))
        }
        // Only the answer block animates in and out; the question row stays visible and keeps the
        // whole card clickable.
        AnimatedVisibility(open) {
            Column {
                Spacer(Modifier.height(8.dp))
                // The divider colour follows the system dark setting through isSystemInDarkTheme.
                Box(Modifier.fillMaxWidth().height(1.dp).background(if (isSystemInDarkTheme()) Color(0x14FFFFFF) else Color(0x0F000000)))
                Spacer(Modifier.height(10.dp))
                // A blank answer shows a placeholder, so an opened row is never empty.
                Text(f.a.ifBlank { "暂无解答内容。" }, color = mutedColor(), fontSize = 13.sp, lineHeight = 21.sp)
            }
        }
    }
}

/**
 * Conditions are tried in order and the first match wins: an icon "qq_mail" gives Groups, and a
 * title containing both "群" and "邮箱" also gives Groups. Icon checks ignore case, while title
 * checks need an exact substring. Anything unmatched falls back to Forum.
 */
private fun channelIcon(c: HelpChannel): ImageVector {
    return when {
        c.icon.contains("qq", ignoreCase = true) || "群" in c.title -> Icons.Filled.Groups
        c.icon.contains("mail", ignoreCase = true) || "邮箱" in c.title -> Icons.Filled.Email
        c.icon.contains("phone", ignoreCase = true) || "电话" in c.title -> Icons.Filled.Phone
        c.icon.contains("ticket", ignoreCase = true) || "工单" in c.title -> Icons.Filled.SupportAgent
        // URL and link channels are recognised only by their icon string; no title text maps to
        // this icon.
        c.icon.contains("url", ignoreCase = true) || c.icon.contains("link", ignoreCase = true) -> Icons.Filled.Language
        else -> Icons.Filled.Forum
    }
}

/**
 * Tints repeat every four items by list index, so index 5 gives 5 % 4 = 1, which is Blue, and
 * index 3 gives Sky.
 */
private fun channelTint(idx: Int): Color = when (idx % 4) {
    0 -> Pink
    1 -> Blue
    2 -> Purple
    else -> Sky
}

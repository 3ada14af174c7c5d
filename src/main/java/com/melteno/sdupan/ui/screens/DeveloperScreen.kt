/*
 * Renders the developer page for the mobile app API. On first composition it asks MiscViewModel to
 * load developer data and collects devState. A spinner shows only while the first load has no
 * data; otherwise a lazy list shows an API base card, a link to the dev hub, the user's keys with
 * a create button, and the endpoint docs. DeveloperScreen owns two pieces of state, the set of
 * revealed key ids and the key awaiting deletion, and passes them down as MutableState so row
 * callbacks can write them. A non-null pending key opens a confirm dialog.
 * DeveloperScreenSingletons stores composable lambdas as values so callers can reuse the hints,
 * tips, empty states and dialog texts.
 */
package com.melteno.sdupan.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Terminal
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melteno.sdupan.data.model.DeveloperData
import com.melteno.sdupan.ui.components.titleColor
import com.melteno.sdupan.ui.theme.Radius
import com.melteno.sdupan.ui.theme.localAccent
import com.melteno.sdupan.ui.theme.localAccentSecondary
import com.melteno.sdupan.ui.theme.textMuted
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.melteno.sdupan.data.model.DevKey
import com.melteno.sdupan.ui.theme.LocalAccent
import com.melteno.sdupan.ui.vm.MiscViewModel
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material.icons.outlined.Code
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.Key
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import com.melteno.sdupan.ui.components.EmptyState
import com.melteno.sdupan.ui.components.GlassCard
import com.melteno.sdupan.ui.components.PageHeader
import com.melteno.sdupan.ui.components.SectionHeader
import com.melteno.sdupan.ui.theme.LocalTextPrimary
import com.melteno.sdupan.ui.theme.LocalTextSecondary
import com.melteno.sdupan.ui.theme.LocalTextTertiary
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.IconButton
import androidx.compose.material3.TextButton
import com.melteno.sdupan.ui.theme.danger
import com.melteno.sdupan.ui.theme.success
import com.melteno.sdupan.ui.components.mutedColor
import com.melteno.sdupan.ui.theme.LocalIsDark
import com.melteno.sdupan.ui.theme.blue
import androidx.compose.ui.graphics.vector.ImageVector
import com.melteno.sdupan.data.model.DevDocItem
import com.melteno.sdupan.ui.theme.warning
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.filled.Article
import com.melteno.sdupan.ui.theme.LocalAccentSecondary

/**
 * The address shown and copied by the API base card whenever the loaded data is missing or its
 * base is blank.
 */
private const val DEFAULT_API_BASE = "https://idc.service.example/app/api/"

// Card content showing the API base address with a copy button and a short usage note.
@Composable
private fun ColumnScope.ApiBaseCardContent(clipboard: ClipboardManager, data: DeveloperData?) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(
            modifier = Modifier
                .size(38.dp)
                .background(
                    Brush.linearGradient(listOf(localAccent.current, localAccentSecondary.current)),
                    CircleShape
                ),
            contentAlignment = Alignment.Center
        ) { Icon(Icons.Filled.Terminal, null, modifier = Modifier.size(19.dp), tint = Color.White) }
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text("API 基础地址", color = textMuted, fontSize = 12.sp)
            Spacer(Modifier.height(3.dp))
            // Falls back to the default address when no non-blank base is provided
            val baseUrl = data?.base?.takeIf { it.isNotBlank() } ?: DEFAULT_API_BASE
            Text(
                baseUrl, color = titleColor(), fontSize = 12.sp,
                fontFamily = FontFamily.Monospace, maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
        }
        // The copy pill repeats the same fallback as the displayed text, so the clipboard always
        // receives what the card shows; a base of "  " shows and copies DEFAULT_API_BASE.
        // remember(clipboard, data) keeps one click lambda across recompositions and rebuilds it
        // only when the clipboard or the data object changes.
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(Radius.pill))
                .background(localAccent.current.copy(alpha = 0.12f))
                .clickable(onClick = remember(clipboard, data) {
                    {
                        clipboard.setText(
                            AnnotatedString(data?.base?.takeIf { it.isNotBlank() } ?: DEFAULT_API_BASE)
                        )
                    }
                })
                .padding(horizontal = 10.dp, vertical = 6.dp)
        ) { Text("复制", color = localAccent.current, fontSize = 11.sp) }
    }
    Spacer(Modifier.height(12.dp))
    // Static usage note; it does not change with the loaded data.
    Text(
        "调用时请在请求头携带 X-App-Token（App 内已自动注入）；如需服务端调用，请使用下方密钥。",
        color = textMuted, fontSize = 11.sp, lineHeight = 18.sp
    )
}

@Composable
fun DeveloperScreen(navController: NavHostController, vm: MiscViewModel = viewModel()) {
    // Every new devState value recomposes the screen, including the loading flag and the data used
    // below.
    val state by vm.devState.collectAsState()
    val clipboard = LocalClipboardManager.current
    // Holds the key whose deletion is awaiting confirmation; null means no dialog is shown.
    val confirmDel = remember { mutableStateOf<DevKey?>(null) }
    // Holds the ids of keys currently shown unmasked. It is held with remember, so it lasts across
    // recompositions but starts empty again when the screen leaves composition.
    val reveal = remember { mutableStateOf<Set<Int>>(emptySet()) }
    // The Unit key makes the load run once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { vm.loadDeveloper() }

    PageShell(title = "开发者中心", navController = navController, subtitle = "手机 App 接口 · HMAC-SHA256 签名") {
        val data = state.data
        // The spinner shows only for a load with nothing to display yet; during a reload with
        // earlier data present, the list stays up with the old data.
        if (state.loading && data == null) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = LocalAccent.current)
            }
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxWidth(),
                contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 28.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Data can still be null here when not loading, so developerScreenItems must handle
                // an empty result.
                developerScreenItems(data, clipboard, navController, vm, reveal, confirmDel)
            }
        }
    }

    // The dialog sits outside PageShell and is driven only by confirmDel. Dismissing it or
    // pressing cancel resets the value to null, and confirming deletes first and then resets it.
    confirmDel.value?.let { cd ->
        AlertDialog(
            onDismissRequest = { confirmDel.value = null },
            confirmButton = { deleteKeyButton(vm, cd, confirmDel) },
            dismissButton = { cancelButton(confirmDel) },
            title = { Text("删除 Access Key") },
            text = { deleteConfirmContent(cd) },
        )
    }
}

/**
 * Emits the list items in a fixed order: header, API base card, hub link, key section, doc
 * section, trailing spacer. A null data yields zero counts and both empty states instead of
 * failing.
 */
private fun LazyListScope.developerScreenItems(
    data: DeveloperData?,
    clipboard: ClipboardManager,
    navController: NavHostController,
    vm: MiscViewModel,
    reveal: MutableState<Set<Int>>,
    confirmDel: MutableState<DevKey?>,
) {
    item {
        PageHeader(icon = Icons.Outlined.Code, title = "开发者")
    }
    item {
        GlassCard(Modifier.fillMaxWidth()) {
            ApiBaseCardContent(clipboard, data)
        }
    }
    // 跳转开发者中心
    item {
        // The whole card is clickable and navigates to the string route "dev_hub".
        GlassCard(
            Modifier.fillMaxWidth(),
            onClick = { navController.navigate("dev_hub") },
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    Modifier.size(40.dp).clip(RoundedCornerShape(Radius.md))
                        .background(LocalAccent.current.copy(alpha = 0.14f)),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(Icons.Default.Verified, null,
                        tint = LocalAccent.current, modifier = Modifier.size(20.dp))
                }
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f)) {
                    Text("开发者中心", style = MaterialTheme.typography.titleSmall,
                        color = LocalTextPrimary.current)
                    Text("申请认证、管理密钥与调用量、查看接口文档",
                        style = MaterialTheme.typography.labelSmall, color = LocalTextSecondary.current)
                }
                Icon(Icons.Default.ChevronRight, null,
                    tint = LocalTextTertiary.current)
            }
        }
    }

    // 密钥列表
    item {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // The count comes from data?.keys, so it reads "0 个" both for no data and for an empty
            // key list.
            SectionHeader(title = "我的密钥", modifier = Modifier.weight(1f),
                trailing = "${data?.keys?.size ?: 0} 个")
            Box(
                Modifier.clip(RoundedCornerShape(Radius.pill))
                    .background(LocalAccent.current)
                    .clickable { vm.createKey() }
                    .padding(horizontal = 12.dp, vertical = 6.dp),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Default.Add, null, tint = Color.White, modifier = Modifier.size(14.dp))
                    Spacer(Modifier.width(4.dp))
                    Text("新建", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                }
            }
        }
    }
    // Null data and an empty list take the same empty-state branch.
    val keys = data?.keys ?: emptyList()
    if (keys.isEmpty()) {
        item {
            GlassCard {
                EmptyState(icon = Icons.Outlined.Key, text = "暂无密钥",
                    subtitle = "创建密钥用于 API 调用")
            }
        }
    } else {
        // Items are indexed by position, and keyItem looks each key up again by that index.
        items(keys.size) { i ->
            keyItem(keys, clipboard, reveal, confirmDel, i)
        }
    }

    // 接口文档列表
    item {
        Spacer(Modifier.height(4.dp))
        // Like the key count, the doc count falls back to 0 when data is null.
        SectionHeader(title = "接口文档", trailing = "${data?.docs?.size ?: 0} 个接口")
    }
    val docs = data?.docs ?: emptyList()
    if (docs.isEmpty()) {
        item {
            GlassCard {
                EmptyState(icon = Icons.Outlined.Description, text = "暂无接口文档")
            }
        }
    } else {
        // Each doc entry becomes one card, and DocRow picks its badge colour.
        items(docs.size) { i -> DocRow(docs[i]) }
    }

    // Extra space after the last item, added to the list's 28dp bottom content padding.
    item { Spacer(Modifier.height(12.dp)) }
}

// A blank configured base falls back to the default endpoint; missing data copies an empty string.
private fun copyBaseUrl(clipboard: ClipboardManager, data: DeveloperData?) {
    clipboard.setText(AnnotatedString(data?.base?.let { it.ifBlank { "https://idc.example/api/" } } ?: ""))
}

@Composable
private fun LazyItemScope.keyItem(
    keys: List<DevKey>,
    clipboard: ClipboardManager,
    reveal: MutableState<Set<Int>>,
    confirmDel: MutableState<DevKey?>,
    i: Int,
) {
    // The row is built from keys[i], so i must be within 0 until keys.size, which items(keys.size)
    // guarantees.
    val k = keys[i]
    KeyRow(
        key = k,
        revealed = k.id in reveal.value,
        onToggleReveal = { reveal.value = if (k.id in reveal.value) reveal.value - k.id else reveal.value + k.id },
        onCopy = { clipboard.setText(AnnotatedString(k.apiKey)) },
        onDelete = { confirmDel.value = k },
    )
}

@Composable
private fun deleteConfirmContent(cd: DevKey) {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // A blank key name falls back to the same default label that KeyRowContent shows, so the
        // dialog names the key the way its row does.
        Text("确定删除密钥「${cd.name.ifBlank { "API密钥" }}」吗？", fontSize = 14.sp)
        Spacer(Modifier.height(6.dp))
        Text("删除后使用该密钥的调用将立即失效，且无法恢复。", color = textMuted, fontSize = 12.sp)
    }
}

@Composable
private fun deleteKeyButton(vm: MiscViewModel, cd: DevKey, confirmDel: MutableState<DevKey?>) {
    // Calls delete and then clears confirmDel, which removes the dialog on the next composition.
    TextButton(onClick = { vm.deleteKey(cd.id); confirmDel.value = null }) { Text("删除", color = danger) }
}

@Composable
private fun cancelButton(confirmDel: MutableState<DevKey?>) {
    TextButton(onClick = { confirmDel.value = null }) { Text("取消") }
}

@Composable
private fun KeyRow(key: DevKey, revealed: Boolean, onToggleReveal: () -> Unit, onCopy: () -> Unit, onDelete: () -> Unit) {
    // Only status 1 counts as active; any other value gets the danger tint and the 停用 badge.
    val active = key.status == 1
    val tint = if (active) success else danger
    GlassCard(modifier = Modifier.fillMaxWidth(), padding = 14.dp) {
        KeyRowContent(tint, key, active, revealed, onToggleReveal, onCopy, onDelete)
    }
}

// The row that shows a single API key with its status, masked value,
// creation date and action icons.
@Composable
private fun ColumnScope.KeyRowContent(
    tint: Color, key: DevKey, active: Boolean, visible: Boolean,
    onToggleReveal: () -> Unit, onCopy: () -> Unit, onDelete: () -> Unit,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(
            Modifier.size(38.dp).background(tint.copy(alpha = 0.13f), RoundedCornerShape(Radius.sm)),
            contentAlignment = Alignment.Center,
        ) { Icon(Icons.Filled.Key, null, tint = tint, modifier = Modifier.size(19.dp)) }
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    key.name.ifBlank { "API密钥" }, color = titleColor(), fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis,
                )
                Spacer(Modifier.width(6.dp))
                Box(
                    Modifier.clip(RoundedCornerShape(Radius.pill)).background(tint.copy(alpha = 0.14f))
                        .padding(horizontal = 7.dp, vertical = 2.dp),
                ) { Text(if (active) "启用" else "停用", color = tint, fontSize = 10.sp, fontWeight = FontWeight.Medium) }
            }
            Spacer(Modifier.height(5.dp))
            // The key box uses a faint white overlay in dark theme and a faint black one in light
            // theme, so it stands out on either background.
            val kIsDark = LocalIsDark.current
            Box(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(Radius.xs))
                    .background(if (kIsDark) Color(0x1AFFFFFF) else Color(0x0D000000))
                    .padding(horizontal = 8.dp, vertical = 6.dp),
            ) {
                // The text is masked through maskKey unless this key's id is in the reveal set.
                Text(
                    maskKey(key.apiKey, visible), color = mutedColor(), fontSize = 11.sp,
                    fontFamily = FontFamily.Monospace, maxLines = 1, overflow = TextOverflow.Ellipsis,
                )
            }
            // The creation line and its spacer are skipped entirely when createdAt is blank, so no
            // empty label is left behind.
            if (key.createdAt.isNotBlank()) {
                Spacer(Modifier.height(5.dp))
                Text("创建于 ${key.createdAt}", color = textMuted, fontSize = 10.sp)
            }
        }
        Spacer(Modifier.width(8.dp))
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // The icon shows the action a tap will take: VisibilityOff while revealed, Visibility
            // while masked.
            IconAction(if (visible) Icons.Filled.VisibilityOff else Icons.Filled.Visibility, blue, onToggleReveal)
            Spacer(Modifier.height(8.dp))
            IconAction(Icons.Filled.ContentCopy, LocalAccent.current, onCopy)
            Spacer(Modifier.height(8.dp))
            IconAction(Icons.Filled.Delete, danger, onDelete)
        }
    }
}

/**
 * A 30dp circle filled with the tint at 12% alpha; the whole circle is the click target, and the
 * icon has no content description.
 */
@Composable private fun IconAction(icon: ImageVector, tint: Color, onClick: () -> Unit) { Box(Modifier.size(30.dp).background(tint.copy(0.12f), CircleShape).clickable { onClick() }, contentAlignment = Alignment.Center) { Icon(icon, null, Modifier.size(15.dp), tint = tint) } }
@Composable private fun DocRow(doc: DevDocItem) {
    // Badge colour depends on the HTTP method
    val methodColor = when (doc.method.uppercase()) { "GET" -> success; "POST" -> blue; "DELETE" -> danger; else -> warning }
    GlassCard(Modifier.fillMaxWidth(), padding = 14.dp) { docRowContent(methodColor, doc) }
}

// Content of a documented endpoint row: method badge, path and description.
@Composable
private fun ColumnScope.docRowContent(methodColor: Color, doc: DevDocItem) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(
            modifier =
                Modifier
                    .clip(RoundedCornerShape(Radius.xs))
                    .background(methodColor.copy(alpha = 0.14f))
                    .padding(horizontal = 8.dp, vertical = 4.dp),
        ) {
            Text(
                text = doc.method.uppercase().ifBlank { "GET" },
                color = methodColor,
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold,
            )
        }
        Spacer(Modifier.width(10.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = doc.path.ifBlank { "/" },
                color = titleColor(),
                fontSize = 13.sp,
                fontFamily = FontFamily.Monospace,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            // The description line and its spacer appear only for a non-blank desc, and the
            // description is capped at two lines.
            if (doc.desc.isNotBlank()) {
                Spacer(Modifier.height(3.dp))
                Text(
                    text = doc.desc,
                    color = textMuted,
                    fontSize = 11.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                )
            }
        }
    }
}

// Hides the middle of a key unless it is revealed.
private fun maskKey(
    key: String,
    revealed: Boolean,
): String =
    when {
        // The blank check comes first, so a blank key shows "-" even when revealed.
        key.isBlank() -> "-"
        revealed -> key
        // A 10-character key "ABCDEFGHIJ" becomes "ABC****", showing only its first three
        // characters. A 16-character key "ABCDEFGHIJKLMNOP" keeps its first six and last four:
        // "ABCDEF••••••••MNOP". Keys of ten characters or fewer take the short form, so the head
        // and tail never overlap.
        key.length <= 10 -> key.take(3) + "****"
        else -> key.take(6) + "••••••••" + key.takeLast(4)
    }

/** Composable content blocks shared by the developer screen. */
internal object DeveloperScreenSingletons {

    /** Explains that app-form credentials are issued only by an administrator. */
    internal val appCredentialHint: @Composable ColumnScope.() -> Unit = {
        Text(
            text = "手机 App 形态的凭证仅由管理员在后台「开发者 API → 签发接口凭证」中生成，形态选「手机 App 接口」，并绑定到你的用户 ID。\n签发后请立即保存 Key 与 Secret —— Secret 只显示一次，App 内不会也不能再次下发。",
            color = textMuted,
            fontSize = 11.sp,
            lineHeight = 16.sp
        )
    }

    /**
     * Reuses the appCredentialHint lambda, so the hint text is defined once.
     */
    internal val appCredentialHintItem: @Composable LazyItemScope.() -> Unit = {
        GlassCard(
            modifier = Modifier.fillMaxWidth(),
            padding = 14.dp,
            content = appCredentialHint
        )
    }

    /** Entry card leading to the developer API showcase. */
    internal val apiShowcaseCardContent: @Composable ColumnScope.() -> Unit = {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Same gradient icon as the API base card, but in a 12dp rounded square instead of a
            // circle.
            Box(
                modifier = Modifier
                    .size(38.dp)
                    .background(
                        Brush.linearGradient(listOf(LocalAccent.current, LocalAccentSecondary.current)),
                        RoundedCornerShape(12.dp)
                    ),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Filled.Terminal,
                    contentDescription = null,
                    modifier = Modifier.size(19.dp),
                    tint = Color.White
                )
            }
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(
                    text = "开发者 API 实战",
                    color = titleColor(),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(Modifier.height(3.dp))
                Text(
                    text = "体验基于 /api 单一入口 + X-API-Key 的全新能力：主机 / 工单 / 转让 / 充值等",
                    color = textMuted,
                    fontSize = 11.sp,
                    lineHeight = 16.sp
                )
            }
            // The chevron is a plain text glyph. This lambda sets no click handler, so any
            // navigation has to come from the card that hosts it.
            Text(
                text = "›",
                color = textMuted,
                fontSize = 20.sp
            )
        }
    }

    /**
     * Empty state for the key list; its text points the user to the 新建 button.
     */
    internal val emptyKeysItem: @Composable LazyItemScope.() -> Unit = {
        EmptyState(
            "还没有 API 密钥，点击「新建」生成",
            icon = Icons.Filled.Key
        )
    }

    /**
     * Empty state for the doc list, using the article icon instead of the description icon used in
     * developerScreenItems.
     */
    internal val emptyDocsItem: @Composable LazyItemScope.() -> Unit = {
        EmptyState(
            "暂无接口文档",
            icon = Icons.Filled.Article
        )
    }

    /** Security tips for handling API keys, one bulleted row per tip. */
    internal val accessTipsContent: @Composable ColumnScope.() -> Unit = {
        Text(
            text = "接入提示",
            color = titleColor(),
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold
        )
        Spacer(Modifier.height(8.dp))
        for (tip in listOf(
            "密钥仅在生成时展示完整内容，请妥善保管",
            "请勿将密钥提交至公开仓库或前端代码",
            "如密钥泄露，请立即删除并重新生成"
        )) {
            // One row per tip, top-aligned so that multi-line tips keep their bullet beside the
            // first line.
            Row(
                modifier = Modifier.padding(vertical = 4.dp),
                verticalAlignment = Alignment.Top
            ) {
                // The 6dp top padding roughly centres the 6dp dot on the first 18sp text line,
                // since the row aligns to the top.
                Box(
                    Modifier
                        .padding(top = 6.dp)
                        .size(6.dp)
                        .background(warning, CircleShape)
                )
                Spacer(Modifier.width(8.dp))
                Text(
                    text = tip,
                    color = mutedColor(),
                    fontSize = 12.sp,
                    lineHeight = 18.sp
                )
            }
        }
    }

    /**
     * Wraps accessTipsContent in a full-width card with 16dp padding, for direct use as a lazy
     * list item.
     */
    internal val accessTipsItem: @Composable LazyItemScope.() -> Unit = {
        GlassCard(
            modifier = Modifier.fillMaxWidth(),
            padding = 16.dp,
            content = accessTipsContent
        )
    }

    /**
     * The RowScope receiver matches the content slot of TextButton, so this can be passed in as a
     * button's label.
     */
    internal val confirmDeleteText: @Composable RowScope.() -> Unit = {
        Text(
            text = "确认删除",
            color = danger
        )
    }

    /**
     * The cancel label uses the muted colour rather than the danger colour used by the confirm
     * label.
     */
    internal val cancelText: @Composable RowScope.() -> Unit = {
        Text(
            text = "取消",
            color = textMuted
        )
    }

    /**
     * Has no receiver, so it fits slots such as an AlertDialog title.
     */
    internal val deleteKeyTitle: @Composable () -> Unit = {
        Text(
            text = "删除密钥",
            fontWeight = FontWeight.Bold
        )
    }
}

package com.melteno.sdupan.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Inbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melteno.sdupan.ui.theme.Danger
import com.melteno.sdupan.ui.theme.DarkSurfaceGlass
import com.melteno.sdupan.ui.theme.DarkTextMuted
import com.melteno.sdupan.ui.theme.DarkTextSecondary
import com.melteno.sdupan.ui.theme.GlassBorderStrong
import com.melteno.sdupan.ui.theme.Info
import com.melteno.sdupan.ui.theme.LocalAccent
import com.melteno.sdupan.ui.theme.LocalAccentSecondary
import com.melteno.sdupan.ui.theme.LocalCornerScale
import com.melteno.sdupan.ui.theme.LocalIsDark
import com.melteno.sdupan.ui.theme.Radius
import com.melteno.sdupan.ui.theme.Success
import com.melteno.sdupan.ui.theme.SurfaceGlass
import com.melteno.sdupan.ui.theme.TextMuted
import com.melteno.sdupan.ui.theme.TextPrimary
import com.melteno.sdupan.ui.theme.TextSecondary
import com.melteno.sdupan.ui.theme.Warning

// ===== 文字色：深色模式用固定浅色 =====
@Composable fun titleColor() = if (LocalIsDark.current) Color(0xFFF1EDFF) else TextPrimary
@Composable fun subColor() = if (LocalIsDark.current) DarkTextSecondary else TextSecondary
@Composable fun mutedColor() = if (LocalIsDark.current) DarkTextMuted else TextMuted

/** 主机状态色：0 待开通、1 运行中、2 已暂停、3 已终止 */
fun hostStateColor(state: String): Color = when (state) {
    "0" -> Info
    "1" -> Success
    "2" -> Warning
    "3" -> Danger
    else -> TextMuted
}

/** 圆角随主题设置缩放 */
@Composable
private fun corner(r: Dp) = RoundedCornerShape(r * LocalCornerScale.current)

@Composable
fun GlassCard(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    padding: Dp = 16.dp,
    content: @Composable ColumnScope.() -> Unit,
) {
    val shape = corner(Radius.lg)
    val dark = LocalIsDark.current
    Column(
        modifier
            .clip(shape)
            .background(if (dark) DarkSurfaceGlass else SurfaceGlass)
            .border(1.dp, if (dark) DarkSurfaceGlass else GlassBorderStrong, shape)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(padding),
        content = content,
    )
}

/** 列表容器：无内边距的玻璃卡片，行之间用 RowDivider 分隔 */
@Composable
fun ListContainer(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) =
    GlassCard(modifier.fillMaxWidth(), padding = 0.dp, content = content)

@Composable
fun ListRow(
    title: String,
    subtitle: String? = null,
    icon: ImageVector? = null,
    iconTint: Color = LocalAccent.current,
    trailing: (@Composable () -> Unit)? = null,
    onClick: (() -> Unit)? = null,
) {
    Row(
        Modifier.fillMaxWidth()
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (icon != null) {
            Box(
                Modifier.size(28.dp).clip(corner(Radius.sm)).background(iconTint.copy(alpha = 0.12f)),
                contentAlignment = Alignment.Center,
            ) { Icon(icon, null, Modifier.size(16.dp), tint = iconTint) }
            Spacer(Modifier.width(12.dp))
        }
        Column(Modifier.weight(1f)) {
            Text(title, color = titleColor(), fontSize = 14.sp, fontWeight = FontWeight.Medium)
            if (subtitle != null) Text(subtitle, color = mutedColor(), fontSize = 12.sp)
        }
        if (trailing != null) trailing()
    }
}

@Composable
fun RowDivider(inset: Int = 0) =
    HorizontalDivider(Modifier.padding(start = inset.dp), thickness = 0.5.dp, color = MaterialTheme.colorScheme.outlineVariant)

@Composable
fun GradientButton(
    text: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    height: Dp = 48.dp,
    leadingIcon: ImageVector? = null,
    onClick: () -> Unit,
) {
    val brush = Brush.horizontalGradient(listOf(LocalAccent.current, LocalAccentSecondary.current))
    Row(
        modifier.fillMaxWidth().height(height).clip(corner(Radius.md))
            .background(brush, alpha = if (enabled) 1f else 0.45f)
            .clickable(enabled = enabled, onClick = onClick),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (leadingIcon != null) {
            Icon(leadingIcon, null, Modifier.size(18.dp), tint = MaterialTheme.colorScheme.onPrimary)
            Spacer(Modifier.width(6.dp))
        }
        Text(text, color = MaterialTheme.colorScheme.onPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
    }
}

@Composable
fun OutlineButton(text: String, modifier: Modifier = Modifier, height: Dp = 44.dp, onClick: () -> Unit) {
    val accent = LocalAccent.current
    val shape = corner(Radius.md)
    Box(
        modifier.height(height).clip(shape).border(1.dp, accent, shape).clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) { Text(text, color = accent, fontSize = 14.sp, fontWeight = FontWeight.Medium) }
}

/** 小号胶囊按钮：primary 为实色，否则为浅色底 */
@Composable
fun PillButton(text: String, primary: Boolean = true, onClick: () -> Unit) {
    val accent = LocalAccent.current
    Box(
        Modifier.clip(corner(Radius.pill))
            .background(if (primary) accent else accent.copy(alpha = 0.12f))
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 6.dp),
    ) { Text(text, color = if (primary) MaterialTheme.colorScheme.onPrimary else accent, fontSize = 12.sp, fontWeight = FontWeight.Medium) }
}

/** 分组标题：左侧标题，右侧可点击的说明文字 */
@Composable
fun SectionLabel(
    title: String,
    trailing: String? = null,
    modifier: Modifier = Modifier,
    onTrailing: (() -> Unit)? = null,
) {
    Row(
        modifier.fillMaxWidth().padding(start = 4.dp, end = 4.dp, top = 18.dp, bottom = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(title, Modifier.weight(1f), color = titleColor(), fontSize = 15.sp, fontWeight = FontWeight.Bold)
        if (trailing != null) Text(
            trailing,
            (if (onTrailing != null) Modifier.clickable(onClick = onTrailing) else Modifier),
            color = if (onTrailing != null) LocalAccent.current else mutedColor(),
            fontSize = 12.sp,
        )
    }
}

@Composable
fun SectionHeader(title: String, trailing: String? = null, modifier: Modifier = Modifier) =
    SectionLabel(title, trailing, modifier)

@Composable
fun SectionTitle(title: String) = SectionLabel(title)

@Composable
fun PageHeader(title: String, icon: ImageVector? = null) {
    Row(Modifier.fillMaxWidth().padding(vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
        if (icon != null) {
            Icon(icon, null, Modifier.size(24.dp), tint = LocalAccent.current)
            Spacer(Modifier.width(8.dp))
        }
        Text(title, color = titleColor(), fontSize = 20.sp, fontWeight = FontWeight.Bold)
    }
}

@Composable
fun StatusChip(text: String, color: Color) {
    Text(
        text,
        Modifier.clip(corner(Radius.pill)).background(color.copy(alpha = 0.12f)).padding(horizontal = 8.dp, vertical = 3.dp),
        color = color, fontSize = 11.sp, fontWeight = FontWeight.Medium,
    )
}

@Composable
fun MiniChip(text: String, color: Color = MaterialTheme.colorScheme.onSurfaceVariant) {
    Text(
        text,
        Modifier.clip(corner(Radius.xs)).background(color.copy(alpha = 0.10f)).padding(horizontal = 6.dp, vertical = 2.dp),
        color = color, fontSize = 10.sp,
    )
}

@Composable
fun StatusDot(text: String, color: Color) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(6.dp).background(color, CircleShape))
        Spacer(Modifier.width(4.dp))
        Text(text, color = color, fontSize = 12.sp)
    }
}

@Composable
fun MetricItem(label: String, value: String, modifier: Modifier = Modifier) {
    Column(modifier) {
        Text(value, color = titleColor(), fontSize = 16.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(2.dp))
        Text(label, color = mutedColor(), fontSize = 11.sp)
    }
}

@Composable
fun EmptyState(text: String, subtitle: String? = null, icon: ImageVector? = null, modifier: Modifier = Modifier) {
    Column(
        modifier.fillMaxWidth().padding(vertical = 36.dp, horizontal = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(icon ?: Icons.Outlined.Inbox, null, Modifier.size(40.dp), tint = mutedColor().copy(alpha = 0.6f))
        Spacer(Modifier.height(10.dp))
        Text(text, color = subColor(), fontSize = 14.sp, textAlign = TextAlign.Center)
        if (subtitle != null) {
            Spacer(Modifier.height(4.dp))
            Text(subtitle, color = mutedColor(), fontSize = 12.sp, textAlign = TextAlign.Center)
        }
    }
}

@Composable
fun Empty(text: String) = EmptyState(text)

@Composable
fun LoadingBlock() {
    Box(Modifier.fillMaxWidth().padding(vertical = 32.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(Modifier.size(28.dp), color = LocalAccent.current, strokeWidth = 2.5.dp)
    }
}

/** 下拉刷新容器 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RefreshBox(
    refreshing: Boolean,
    onRefresh: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit,
) = PullToRefreshBox(isRefreshing = refreshing, onRefresh = onRefresh, modifier = modifier, content = content)

/** 页面底色：强调色淡晕 → 背景色 */
@Composable
fun GradientBackground(content: @Composable BoxScope.() -> Unit) {
    val bg = MaterialTheme.colorScheme.background
    val glow = LocalAccent.current.copy(alpha = if (LocalIsDark.current) 0.12f else 0.08f)
    Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(glow, bg, bg))), content = content)
}

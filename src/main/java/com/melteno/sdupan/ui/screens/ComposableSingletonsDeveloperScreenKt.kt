package com.melteno.sdupan.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Article
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.Terminal
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melteno.sdupan.ui.components.EmptyState
import com.melteno.sdupan.ui.components.GlassCard
import com.melteno.sdupan.ui.components.mutedColor
import com.melteno.sdupan.ui.components.titleColor
import com.melteno.sdupan.ui.theme.LocalAccent
import com.melteno.sdupan.ui.theme.LocalAccentSecondary
import com.melteno.sdupan.ui.theme.danger
import com.melteno.sdupan.ui.theme.textMuted
import com.melteno.sdupan.ui.theme.warning

/** Composable content blocks shared by the developer screen. */
internal object `ComposableSingletons$DeveloperScreenKt` {

    /** Explains that app-form credentials are issued only by an administrator. */
    @get:JvmName("getLambda\$994136146\$app")
    internal val appCredentialHint: @Composable ColumnScope.() -> Unit = {
        Text(
            text = "手机 App 形态的凭证仅由管理员在后台「开发者 API → 签发接口凭证」中生成，形态选「手机 App 接口」，并绑定到你的用户 ID。\n签发后请立即保存 Key 与 Secret —— Secret 只显示一次，App 内不会也不能再次下发。",
            color = textMuted,
            fontSize = 11.sp,
            lineHeight = 16.sp
        )
    }

    /**
     * Reuses the appCredentialHint lambda, so the hint text is defined once. The JvmName
     * annotation fixes the JVM getter name, so renaming the property leaves that name unchanged.
     */
    @get:JvmName("getLambda\$608458341\$app")
    internal val appCredentialHintItem: @Composable LazyItemScope.() -> Unit = {
        GlassCard(
            modifier = Modifier.fillMaxWidth(),
            padding = 14.dp,
            content = appCredentialHint
        )
    }

    /** Entry card leading to the developer API showcase. */
    @get:JvmName("getLambda\$_1607531446\$app")
    internal val apiShowcaseCardContent: @Composable ColumnScope.() -> Unit = {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The gradient reads both accent locals during composition, so the badge follows
            // whatever accents the theme provides.
            Box(
                modifier = Modifier
                    .size(38.dp)
                    .background(
                        Brush.linearGradient(listOf(LocalAccent.current, LocalAccentSecondary.current)),
                        RoundedCornerShape(12.dp)
                    ),
                contentAlignment = Alignment.Center
            ) {
                // The icon is decorative, and the title beside it carries the meaning.
                Icon(
                    imageVector = Icons.Filled.Terminal,
                    contentDescription = null,
                    modifier = Modifier.size(19.dp),
                    tint = Color.White
                )
            }
            Spacer(Modifier.width(12.dp))
            // weight(1f) gives the text column all remaining width, so a long subtitle wraps
            // instead of pushing the chevron off the right edge.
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
            // This is a plain-text chevron. It is styled like the subtitle and has no click
            // handling of its own.
            Text(
                text = "›",
                color = textMuted,
                fontSize = 20.sp
            )
        }
    }

    /**
     * This is the list item for an empty key list, telling the user how to create a key.
     */
    @get:JvmName("getLambda\$_451876928\$app")
    internal val emptyKeysItem: @Composable LazyItemScope.() -> Unit = {
        EmptyState(
            "还没有 API 密钥，点击「新建」生成",
            icon = Icons.Filled.Key
        )
    }

    @get:JvmName("getLambda\$_1472179145\$app")
    internal val emptyDocsItem: @Composable LazyItemScope.() -> Unit = {
        EmptyState(
            "暂无接口文档",
            icon = Icons.Filled.Article
        )
    }

    /** Security tips for handling API keys, one bulleted row per tip. */
    @get:JvmName("getLambda\$_456036275\$app")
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
            // Top alignment keeps the dot beside the first line when a long tip wraps onto several
            // lines.
            Row(
                modifier = Modifier.padding(vertical = 4.dp),
                verticalAlignment = Alignment.Top
            ) {
                // The 6dp top padding centres the 6dp dot on the first text line: with an 18sp
                // line height at font scale 1, the line's middle is 9dp down, and the dot spans
                // 6dp to 12dp.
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
     * The card uses 16dp of padding against 14dp on the hint card.
     */
    @get:JvmName("getLambda\$_1725219424\$app")
    internal val accessTipsItem: @Composable LazyItemScope.() -> Unit = {
        GlassCard(
            modifier = Modifier.fillMaxWidth(),
            padding = 16.dp,
            content = accessTipsContent
        )
    }

    /**
     * The RowScope receiver lets this label fill a Row-scoped content slot. The danger colour
     * marks the destructive choice.
     */
    @get:JvmName("getLambda\$_5491590\$app")
    internal val confirmDeleteText: @Composable RowScope.() -> Unit = {
        Text(
            text = "确认删除",
            color = danger
        )
    }

    @get:JvmName("getLambda\$_1793361412\$app")
    internal val cancelText: @Composable RowScope.() -> Unit = {
        Text(
            text = "取消",
            color = textMuted
        )
    }

    /**
     * This title has no receiver scope, unlike the RowScope button labels above.
     */
    @get:JvmName("getLambda\$465794113\$app")
    internal val deleteKeyTitle: @Composable () -> Unit = {
        Text(
            text = "删除密钥",
            fontWeight = FontWeight.Bold
        )
    }
}

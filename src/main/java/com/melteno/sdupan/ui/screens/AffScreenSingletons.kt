/*
 * Holds composable lambdas as fields of one singleton object, so callers can pass the same lambda
 * instance instead of writing a new one at each call site. The LazyItemScope lambdas are items for
 * a lazy list: a loading spinner, an empty-invitee message, and a card that explains the promotion
 * steps. The others supply the cancel label, the title and the input placeholders for a withdrawal
 * dialog. Colors come from the accent read from LocalAccent while composing and from the shared
 * title, muted, warning and text-muted colors.
 */
package com.melteno.sdupan.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Paid
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.melteno.sdupan.ui.components.EmptyState
import com.melteno.sdupan.ui.components.GlassCard
import com.melteno.sdupan.ui.components.mutedColor
import com.melteno.sdupan.ui.components.titleColor
import com.melteno.sdupan.ui.theme.LocalAccent
import com.melteno.sdupan.ui.theme.TextMuted
import com.melteno.sdupan.ui.theme.Warning

object AffScreenSingletons {

    /**
     * The fixed 120 dp height gives this item a set size, and the progress indicator is centered
     * inside it.
     */
    internal val loadingItem: @Composable LazyItemScope.() -> Unit = {
        Box(
            modifier = Modifier.fillMaxWidth().height(120.dp),
            contentAlignment = Alignment.Center,
            content = {
                CircularProgressIndicator(color = LocalAccent.current)
            }
        )
    }

    internal val emptyInviteesItem: @Composable LazyItemScope.() -> Unit = {
        EmptyState("还没有邀请好友，快去分享吧", icon = Icons.Default.PersonAdd,)
    }

    /**
     * Runs inside the card's column: a header row, then one row for each numbered step. Each
     * pair's first value goes in the circular badge and its second value becomes the muted
     * description.
     */
    internal val howItWorksContent: @Composable ColumnScope.() -> Unit = {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A null contentDescription means accessibility services skip this icon; the title
            // text next to it carries the meaning.
            Icon(
                imageVector = Icons.Default.Paid,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = Warning
            )
            Spacer(modifier = Modifier.width(8.dp))

            Text(
                text = "推广玩法",
                color = titleColor(),
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
        }
        Spacer(modifier = Modifier.height(10.dp))

        listOf(
            "1" to "复制专属链接，分享给好友或发布到社交平台",
            "2" to "好友通过链接注册并充值，您即可获得对应比例佣金",
            "3" to "佣金满 1 元即可申请提现，审核通过后到账"
        ).forEach { (num, text) ->
            Row(
                modifier = Modifier.padding(vertical = 4.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {

                // An 18 dp circle behind the step number, filled with the accent at 0.14 alpha so
                // the full-strength accent digit stands out against it.
                Box(
                    modifier = Modifier
                        .size(18.dp)
                        .background(LocalAccent.current.copy(alpha = 0.14f), CircleShape),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = num,
                        color = LocalAccent.current,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
                Spacer(modifier = Modifier.width(8.dp))

                // The row uses Alignment.Top, so when this text wraps onto several lines the badge
                // stays level with its first line.
                Text(
                    text = text,
                    color = mutedColor(),
                    fontSize = 12.sp,
                    lineHeight = 18.sp
                )
            }
        }
    }

    /**
     * Reuses howItWorksContent as the card content.
     */
    internal val howItWorksItem: @Composable LazyItemScope.() -> Unit = {
        // 推广说明卡
        GlassCard(
            modifier = Modifier.fillMaxWidth(),
            padding = 16.dp,
            content = howItWorksContent
        )
    }

    /**
     * The RowScope receiver lets this lambda be passed directly as a Material3 button's content
     * slot.
     */
    internal val cancelText: @Composable RowScope.() -> Unit = {
        Text("取消", color = TextMuted)
    }

    internal val withdrawTitle: @Composable () -> Unit = {
        Text("申请提现", fontWeight = FontWeight.Bold)
    }

    /**
     * The 1 yuan minimum appears only as hint text; this lambda does not check the amount.
     */
    internal val amountPlaceholder: @Composable () -> Unit = {
        Text("提现金额（最低 1 元）", color = TextMuted, fontSize = 13.sp)
    }

    internal val accountPlaceholder: @Composable () -> Unit = {
        Text("收款账号（支付宝 / 微信 / 银行卡）", color = TextMuted, fontSize = 13.sp)
    }
}

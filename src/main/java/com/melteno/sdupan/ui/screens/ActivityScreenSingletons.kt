/*
 * Holds fixed pieces of Compose UI as lambda properties of a single object, so each lambda is
 * created once and the same instance is handed out on every use. Most are LazyItemScope lambdas
 * meant for the item slots of a lazy list: section headers, a loading spinner, an empty-state
 * message and a gradient banner. One is ColumnScope content for a ranking entry row, and one is
 * RowScope text such as a button label. None of them take parameters. Anything that varies, like
 * localAccent.current, is read when the lambda is composed rather than captured when it is
 * created.
 */
package com.melteno.sdupan.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melteno.sdupan.ui.components.EmptyState
import com.melteno.sdupan.ui.components.SectionHeader
import com.melteno.sdupan.ui.theme.gradientBannerActivity
import com.melteno.sdupan.ui.theme.localAccent
import com.melteno.sdupan.ui.theme.textMuted
import com.melteno.sdupan.ui.theme.warning

internal object ActivityScreenSingletons {
    
    val lotteryHeaderItem: @Composable() (LazyItemScope.() -> Unit) =
        {
            SectionHeader(
                title = "每日抽奖",
            )
        }
    
    val quizHeaderItem: @Composable() (LazyItemScope.() -> Unit) =
        {
            SectionHeader(
                title = "答题活动",
            )
        }
    
    /**
     * The fixed 140dp height keeps the placeholder from collapsing to the spinner's own size, so
     * the list does not jump as much when real items replace it.
     */
    val loadingItem: @Composable() (LazyItemScope.() -> Unit) =
        {
            Box(modifier = Modifier.fillMaxWidth().height(140.dp), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = localAccent.current)
            }
        }
    
    val quizEmptyItem: @Composable() (LazyItemScope.() -> Unit) =
        {
            EmptyState(
                text = "暂未开放答题活动",
            )
        }
    
    /**
     * The ColumnScope receiver lets this lambda be passed straight into a column-content slot. Its
     * content is one Row: an icon badge, a text block and a trailing label.
     */
    val rankingEntryContent: @Composable() (ColumnScope.() -> Unit) =
        {
            Row(
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The badge is a 40dp circle filled with warning at 14% alpha, with a 22dp icon in
                // the full warning tint. That leaves (40 − 22) / 2 = 9dp of circle visible around
                // the icon on each side.
                Box(
                    modifier = Modifier.size(40.dp).background(color = warning.copy(alpha = 0.14f), shape = CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = Icons.Filled.EmojiEvents,
                        contentDescription = null,
                        modifier = Modifier.size(22.dp),
                        tint = warning,
                    )
                }
                Spacer(Modifier.width(12.dp))
                // weight(1f) gives this column all the width left after the 40dp badge, the 12dp
                // spacer and the trailing text. This pushes the trailing label to the row's end
                // edge.
                Column(modifier = Modifier.weight(1f)) {
                    Text(text = "用户排行榜", fontSize = 14.sp, fontWeight = FontWeight.Bold, color = titleColor())
                    Text(
                        text = "积分 / 充值 / VIP / 主机数 多维排名",
                        color = textMuted,
                        fontSize = 11.sp,
                    )
                }
                Text(text = "查看 →", color = localAccent.current, fontSize = 12.sp)
            }
        }
    
    /**
     * Modifier order matters here. clip comes before background so the gradient follows the 20dp
     * rounded corners. padding comes after background so the gradient fills the whole box while
     * the content sits 18dp inside it.
     */
    val bannerItem: @Composable() (LazyItemScope.() -> Unit) =
        {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(20.dp))
                    .background(
                        Brush.linearGradient(
                            gradientBannerActivity,
                        ),
                    )
                    .padding(18.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The weighted text column takes the remaining width, so the 52dp gift icon
                    // always stays at the right edge however long the text is.
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            text = "活动中心",
                            color = Color.White,
                            fontSize = 24.sp,
                            fontWeight = FontWeight.ExtraBold,
                        )
                        Spacer(Modifier.height(6.dp))
                        // The subtitle uses white at 90% alpha so it reads as secondary to the
                        // pure-white title above it.
                        Text(
                            text = "答题赢好礼 · 每日抽奖 · 赢取丰厚奖励",
                            color = Color.White.copy(alpha = 0.9f),
                            fontSize = 12.sp,
                        )
                    }
                    Icon(
                        imageVector = Icons.Filled.CardGiftcard,
                        contentDescription = null,
                        modifier = Modifier.size(52.dp),
                        tint = Color.White,
                    )
                }
            }
        }
    
    /**
     * This is the only header here that passes a trailing value to SectionHeader as well as a
     * title.
     */
    val quizRankHeaderItem: @Composable() (LazyItemScope.() -> Unit) =
        {
            SectionHeader(
                title = "答题正确率排行榜",
                trailing = "TOP 榜",
            )
        }
    
    /**
     * The RowScope receiver matches the content slot of Material 3 buttons, so this lambda can be
     * passed directly as a button's content.
     */
    val gotItText: @Composable() (RowScope.() -> Unit) =
        {
            Text(text = "知道了")
        }
}

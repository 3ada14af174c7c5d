/*
 * Renders a ranking screen: a row of category chips sits above a list of ranked users, and tapping
 * a chip stores its key in saved state, which makes the view model load that ranking. The
 * collected rank state chooses between a loading spinner, an empty message and the list. When
 * three or more entries arrive, the first three form a podium and the rest become plain rows.
 * Podium cards and rows share one avatar composable, which uses the item's avatar, else a public
 * QQ avatar derived from a numeric name, else a gradient circle showing the name's initial.
 */
package com.melteno.sdupan.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.melteno.sdupan.data.model.RankItem
import com.melteno.sdupan.ui.components.EmptyState
import com.melteno.sdupan.ui.components.GlassCard
import com.melteno.sdupan.ui.components.titleColor
import com.melteno.sdupan.ui.theme.LocalAccent
import com.melteno.sdupan.ui.theme.LocalAccentSecondary
import com.melteno.sdupan.ui.theme.Radius
import com.melteno.sdupan.ui.theme.textMuted
import com.melteno.sdupan.ui.vm.MiscViewModel

/** 排行榜类型：key 与标签 */
private val rankTypes = listOf(
    "points" to "积分榜",
    "recharge" to "充值榜",
    "vip" to "VIP榜",
    "hosts" to "主机榜"
)

/**
 * Matches "qq" in any letter case followed by 5 to 11 digits and captures the digits, so
 * "QQ12345678" yields "12345678". The anchors reject names that carry any other text.
 */
private val RE_QQ_PREFIX = Regex("^(?i)qq(\\d{5,11})$")
/**
 * Matches a name made only of 5 to 11 digits, so "123456" matches and "1234" does not.
 */
private val RE_QQ_PLAIN = Regex("^\\d{5,11}$")

/**
 * Unknown keys get the generic subtitle instead of failing.
 */
private fun rankSubtitle(type: String) = when (type) {
    "points" -> "按累计积分排名"
    "recharge" -> "按累计充值金额排名"
    "vip" -> "按会员等级与活跃度排名"
    "hosts" -> "按持有主机数量排名"
    else -> "社区活跃排行"
}

@Composable
fun RankingScreen(
    navController: NavHostController,
    type: String = "points",
    vm: MiscViewModel = viewModel()
) {
    // The initial value is read only on first composition, and a blank type falls back to
    // "points". Later changes to the type parameter do not reset the selection, but the chosen key
    // survives recreation.
    var cur by rememberSaveable { mutableStateOf(type.ifBlank { "points" }) }
    val state by vm.rankState.collectAsState()

    // Keyed on cur, so the effect runs once on entry and again after each chip tap, cancelling the
    // previous run.
    LaunchedEffect(cur) { vm.loadRank(cur) }

    PageShell("用户排行榜", navController, subtitle = rankSubtitle(cur)) {
        Column(Modifier.fillMaxSize()) {
            Spacer(Modifier.height(4.dp))
            LazyRow(
                contentPadding = PaddingValues(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                items(rankTypes.size) { i ->
                    val (key, label) = rankTypes[i]
                    // The active chip gets a solid accent fill and white text. The others get a
                    // 10% accent tint with accent text.
                    val active = cur == key
                    Box(
                        Modifier
                            .clip(RoundedCornerShape(Radius.pill))
                            .background(if (active) LocalAccent.current else LocalAccent.current.copy(alpha = 0.10f))
                            .clickable { cur = key }
                            .padding(horizontal = 18.dp, vertical = 8.dp)
                    ) {
                        Text(
                            label,
                            color = if (active) Color.White else LocalAccent.current,
                            fontSize = 13.sp,
                            fontWeight = if (active) FontWeight.SemiBold else FontWeight.Normal
                        )
                    }
                }
            }
            Spacer(Modifier.height(12.dp))

            // The list is read from whatever data the state currently holds, and null data counts
            // as an empty list.
            val data = state.data
            val list = data?.list.orEmpty()
            Box(Modifier.fillMaxWidth().weight(1f)) {
                when {
                    // The spinner appears only when nothing has loaded yet. During a reload with
                    // data already present, the existing list stays on screen.
                    state.loading && data == null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(color = LocalAccent.current)
                    }
                    // This branch covers both finished-but-null data and an empty list.
                    list.isEmpty() -> EmptyState("暂无排行数据，快来抢占榜首吧")
                    else -> LazyColumn(
                        modifier = Modifier.fillMaxWidth(),
                        contentPadding = PaddingValues(start = 16.dp, top = 0.dp, bottom = 28.dp, end = 16.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        // The podium needs three entries. With one or two entries, every entry is
                        // shown as a plain row.
                        if (list.size >= 3) {
                            item(key = "podium") { Podium(list.take(3), cur) }
                        }
                        // With 10 entries the podium takes 3 and the rows take 7. With 2 entries
                        // both become rows.
                        val rest = if (list.size >= 3) list.drop(3) else list
                        items(rest.size) { i ->
                            RankRow(rest[i], cur)
                        }
                    }
                }
            }
        }
    }
}

/* ---------------- 前三甲（颁奖台） ---------------- */

@Composable
private fun Podium(top: List<RankItem>, type: String) {
    // The order is second, first, third, so the first entry sits in the middle. The caller always
    // passes three items, so nothing is dropped here.
    val ordered = listOfNotNull(
        top.getOrNull(1), // 亚
        top.getOrNull(0), // 冠
        top.getOrNull(2)  // 季
    )
    // Bottom alignment lines up the card bottoms, so the larger champion avatar makes the centre
    // card rise above the others.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 8.dp, bottom = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Bottom
    ) {
        // The highlight depends on the item's rank field, not its position. If the first entry's
        // rank is not 1, no card gets the larger avatar.
        ordered.forEach { item ->
            PodiumCard(item, type, highlight = item.rank == 1, modifier = Modifier.weight(1f))
        }
    }
}

@Composable
private fun PodiumCard(
    item: RankItem,
    type: String,
    highlight: Boolean,
    modifier: Modifier = Modifier
) {
    val accent = LocalAccent.current
    val accent2 = LocalAccentSecondary.current
    // The medal colour drives the avatar ring, the fallback gradient, the badge and the "NO."
    // pill. Any rank other than 1 or 2 gets the third colour.
    val medal = when (item.rank) {
        1 -> Color(0xFFF59E0B)
        2 -> Color(0xFF94A3B8)
        else -> Color(0xFFB45309)
    }
    GlassCard(
        modifier = modifier,
        padding = 12.dp
    ) {
        Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
            // The 3dp end and bottom padding leaves room for the badge, which is pushed 6dp past
            // the avatar's bottom-end corner.
            Box(contentAlignment = Alignment.BottomEnd, modifier = Modifier.padding(end = 3.dp, bottom = 3.dp)) {
                RankAvatar(
                    item = item,
                    size = if (highlight) 56.dp else 46.dp,
                    ring = medal,
                    fallbackColors = listOf(medal.copy(alpha = 0.9f), medal.copy(alpha = 0.55f))
                )
                Box(
                    modifier = Modifier
                        .offset(x = 6.dp, y = 6.dp)
                        .size(18.dp)
                        .background(medal, CircleShape)
                        .border(1.5.dp, Color.White, CircleShape),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = "${item.rank}",
                        color = Color.White,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
            Spacer(Modifier.height(8.dp))
            // A blank name is shown as the anonymous-user label.
            Text(
                item.name.ifBlank { "匿名用户" },
                color = titleColor(),
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Spacer(Modifier.height(4.dp))
            // The score text comes from rankValue, so the podium and the rows format numbers the
            // same way.
            Text(
                rankValue(item),
                color = accent,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Spacer(Modifier.height(6.dp))
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(Radius.pill))
                    .background(medal.copy(alpha = 0.16f))
                    .padding(horizontal = 10.dp, vertical = 2.dp)
            ) {
                Text("NO.${item.rank}", color = medal, fontSize = 10.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}

/* ---------------- 普通榜条目 ---------------- */

@Composable
private fun RankRow(item: RankItem, type: String) {
    val accent = LocalAccent.current
    GlassCard(
        modifier = Modifier.fillMaxWidth(),
        padding = 12.dp
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // This mirrors the podium avatar, with a fixed 40dp size, no ring and an accent-based
            // gradient.
            Box(contentAlignment = Alignment.BottomEnd, modifier = Modifier.padding(end = 3.dp, bottom = 3.dp)) {
                RankAvatar(
                    item = item,
                    size = 40.dp,
                    ring = null,
                    fallbackColors = listOf(accent.copy(alpha = 0.85f), accent.copy(alpha = 0.45f))
                )
                // A rounded-rectangle badge, offset 5dp, marks the rank so rows differ visibly
                // from the circular podium badges.
                Box(
                    modifier = Modifier
                        .offset(x = 5.dp, y = 5.dp)
                        .background(accent, RoundedCornerShape(6.dp))
                        .border(1.5.dp, Color.White, RoundedCornerShape(6.dp))
                        .padding(horizontal = 5.dp, vertical = 1.dp)
                ) {
                    Text(
                        text = "${item.rank}",
                        color = Color.White,
                        fontSize = 9.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(
                    item.name.ifBlank { "匿名用户" },
                    color = titleColor(),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                Spacer(Modifier.height(2.dp))
                // The user id is shown as is, without formatting.
                Text("UID ${item.userId}", color = textMuted, fontSize = 11.sp)
            }
            Text(rankValue(item), color = accent, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        }
    }
}

/* ---------------- helpers ---------------- */

private fun rankValue(item: RankItem): String {
    // With a unit, whole values drop the decimal part and fractional values keep it, so 1500.0
    // with unit "元" gives "1500元" and 12.5 gives "12.5元". Without a unit, the score is shown
    // instead.
    return if (item.unit.isNotBlank()) {
        val v: String = if (item.value % 1.0 == 0.0) item.value.toInt().toString() else item.value.toString()
        "$v${item.unit}"
    } else item.score.toString()
}

/** 列表头像：空时用 qqlogo 公共头像（QQ 号 → q1.qlogo.cn/g?b=qq&nk=…） */
fun guessAvatarUrl(item: RankItem): String? {
    // A non-blank trimmed avatar always wins, even if the name looks like a QQ number.
    val direct = item.avatar.trim()
    if (direct.isNotBlank()) return direct
    val src = item.name.trim()
    // With no avatar and a blank name, there is nothing to derive, so null tells the caller to
    // show only the initial.
    if (src.isBlank()) return null
    // The prefixed form is tried first, then the plain-digit form. " qq123456 " trims to
    // "qq123456" and gives "123456", while "Alice" gives null.
    val qq = RE_QQ_PREFIX.find(src)?.groupValues?.getOrNull(1)
        ?: src.takeIf { RE_QQ_PLAIN.matches(it) }
    return qq?.let { "https://q1.qlogo.cn/g?b=qq&nk=$it&s=100" }
}

@Composable
private fun RankAvatar(
    item: RankItem,
    size: Dp,
    ring: Color?,
    fallbackColors: List<Color>
) {
    // The URL is recomputed only when the avatar or the name changes, not on every recomposition.
    val resolvedUrl = remember(item.avatar, item.name) { guessAvatarUrl(item) }
    // Keyed on the URL, so a new URL clears an earlier load failure and gets a fresh attempt.
    var hideImg by remember(resolvedUrl) { mutableStateOf(false) }
    // Only podium cards pass a ring colour. Rows pass null and get no border.
    val ringMod = if (ring != null) Modifier.border(2.dp, ring, CircleShape) else Modifier
    Box(
        modifier = Modifier
            .size(size)
            .clip(CircleShape)
            .background(Brush.linearGradient(fallbackColors))
            .then(ringMod),
        contentAlignment = Alignment.Center
    ) {
        // Blank names become "?". Other names are trimmed before taking the first character, so "
        // bob" gives "B".
        val initial = item.name.ifBlank { "?" }.trim().take(1).uppercase()
        // The font size scales with the avatar. A 56dp avatar gets 56 × 0.42 = 23.52sp.
        Text(
            initial,
            color = Color.White,
            fontSize = (size.value * 0.42f).sp,
            fontWeight = FontWeight.ExtraBold
        )
        // The initial is drawn first and the image covers it once loaded, so the initial shows
        // while loading. On error the flag removes the image, and the initial stays visible.
        if (!resolvedUrl.isNullOrBlank() && !hideImg) {
            val ctx = LocalContext.current
            // Crossfade is off, so a loaded image replaces the initial at once.
            AsyncImage(
                model = ImageRequest.Builder(ctx).data(resolvedUrl).crossfade(false).build(),
                contentDescription = item.name,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
                onError = { hideImg = true }
            )
        }
    }
}

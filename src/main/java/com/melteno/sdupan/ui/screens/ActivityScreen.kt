/*
 * Renders an activity page with a lottery, a short points ranking and a list of quiz cards, driven
 * by the state and drawing flows of ActivityViewModel. On first composition and on each
 * pull-to-refresh it calls load(force = true) and then loadRank(). It then builds a lazy list from
 * state.data, or shows a spinner or an error message while no data exists. A tap on the lottery
 * grid's centre cell goes to the login route or calls vm.draw. The draw callback stores the
 * LotteryResult in screen-local state, which opens a result dialog until the user closes it.
 * Smaller private composables draw the headers, grid cells, rank rows and quiz cards.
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
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.Quiz
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.melteno.sdupan.data.model.ActivityData
import com.melteno.sdupan.data.model.LotteryPrize
import com.melteno.sdupan.data.model.LotteryResult
import com.melteno.sdupan.data.model.QuizItem
import com.melteno.sdupan.data.model.RankItem
import com.melteno.sdupan.session.SessionStore
import com.melteno.sdupan.ui.components.EmptyState
import com.melteno.sdupan.ui.components.GlassCard
import com.melteno.sdupan.ui.components.OutlineButton
import com.melteno.sdupan.ui.components.RefreshBox
import com.melteno.sdupan.ui.nav.Routes
import com.melteno.sdupan.ui.theme.LocalAccent
import com.melteno.sdupan.ui.theme.LocalIsDark
import com.melteno.sdupan.ui.theme.Radius
import com.melteno.sdupan.ui.theme.blue
import com.melteno.sdupan.ui.theme.pink
import com.melteno.sdupan.ui.theme.purple
import com.melteno.sdupan.ui.theme.success
import com.melteno.sdupan.ui.theme.textMuted
import com.melteno.sdupan.ui.theme.textPrimary
import com.melteno.sdupan.ui.theme.textSecondary
import com.melteno.sdupan.ui.theme.warning
import com.melteno.sdupan.ui.vm.ActivityViewModel

// ======================================================================
//  活动页：抽奖 / 排行 / 答题
// ======================================================================

@Composable
fun ActivityScreen(navController: NavHostController, vm: ActivityViewModel = viewModel()) {
    // Collected as Compose state, so each new ViewModel emission recomposes the whole screen;
    // drawing is separate so the grid can show a spinner while a draw is in flight.
    val state by vm.state.collectAsState()
    val drawing by vm.drawing.collectAsState()
    // Holds the last draw result only for this screen; a non-null value is what opens the dialog
    // below, and setting it back to null closes it.
    var result by remember { mutableStateOf<LotteryResult?>(null) }
    // Keying on Unit runs this once when the screen enters composition, not on every
    // recomposition; it forces a fresh load and fetches the rank in the same order as the refresh
    // handler.
    LaunchedEffect(Unit) { vm.load(force = true); vm.loadRank() }

    // Read once per composition so every branch below sees the same snapshot of the data.
    val data = state.data
    // The pull indicator follows state.loading, so a refresh keeps the old content visible instead
    // of swapping in the inline spinner.
    RefreshBox(
        refreshing = state.loading,
        onRefresh = { vm.load(force = true); vm.loadRank() },
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
    ) {
        // Status-bar padding sits on the list itself, so the header scrolls below the bar rather
        // than under it.
        LazyColumn(
            Modifier
                .fillMaxWidth()
                .statusBarsPadding(),
            contentPadding = PaddingValues(start = 16.dp, top = 10.dp, end = 16.dp, bottom = bottomInset),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The title banner comes first in every state: loading, loaded or failed.
            item { headerBanner() }
            // The inline spinner appears only on a first load with nothing to show; once data
            // exists, later loads rely on the refresh indicator.
            if (state.loading && data == null) item { loadingNotice() }
            if (data != null) {
                item { detailHeader() }
                item {
                    GlassCard(Modifier.fillMaxWidth()) {
                        // The lambda stores the draw result in this screen's state, which triggers
                        // the dialog at the bottom of the function.
                        LotteryCardContent(data, navController, vm, drawing) { result = it }
                    }
                }
                // With an empty rank list, both the rank heading and its card are left out.
                if (data.rank.isNotEmpty()) {
                    item { rankHeader() }
                    item {
                        GlassCard(Modifier.fillMaxWidth()) {
                            // Only the first five entries are shown; for example, 12 entries give
                            // ranks 1 to 5, and 3 entries give ranks 1 to 3.
                            data.rank.take(5).forEachIndexed { i, r ->
                                RankRow(i + 1, r)
                                // Spacing goes only between rows, so the last row sits flush with
                                // the card's bottom padding.
                                if (i != data.rank.take(5).lastIndex) Spacer(Modifier.height(10.dp))
                            }
                        }
                    }
                }
                item { quizHeader() }
                // The empty notice and the loop below never both produce items, since one needs an
                // empty list and the other a non-empty one.
                if (data.quiz.list.isEmpty()) item { quizEmpty() }
                for (q in data.quiz.list) {
                    // Keys are built from q.id, and LazyColumn requires keys to be unique, so two
                    // quizzes with the same id would break the list.
                    item(key = "quiz_${q.id}") { QuizCard(q) }
                }
            } else if (!state.loading && state.error != null) {
                item { EmptyState("加载失败：" + state.error) }
            }
            // The link to the full ranking appears in every state, including loading and error,
            // and always opens the "points" ranking.
            item {
                GlassCard(Modifier.fillMaxWidth(), onClick = { navController.navigate(Routes.ranking("points")) }) {
                    rankingEntry()
                }
            }
        }
    }

    // Either the confirm button or a tap outside the dialog clears result, so each draw shows its
    // dialog exactly once.
    result?.let { r ->
        AlertDialog(
            onDismissRequest = { result = null },
            confirmButton = { TextButton(onClick = { result = null }) { Text("确定") } },
            title = { Text(if (r.type == "none") "谢谢参与" else "恭喜中奖", fontWeight = FontWeight.Bold) },
            text = {
                Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                    // A type of "none" marks a draw with no prize: it gets the gift icon in muted
                    // colour and the title "谢谢参与"; any other type gets the trophy icon and "恭喜中奖".
                    Icon(
                        if (r.type == "none") Icons.Filled.CardGiftcard else Icons.Filled.EmojiEvents,
                        null,
                        Modifier.size(48.dp),
                        tint = if (r.type == "none") textMuted else warning
                    )
                    Spacer(Modifier.height(10.dp))
                    Text(r.name, fontSize = 18.sp, fontWeight = FontWeight.Bold, color = titleColor())
                    // Points and balance are checked separately, so a prize can show both lines,
                    // one of them, or neither if both are zero or negative.
                    if (r.points > 0) {
                        Spacer(Modifier.height(4.dp))
                        Text("+${r.points} 积分", fontSize = 13.sp, color = success)
                    }
                    if (r.balance > 0) {
                        Spacer(Modifier.height(4.dp))
                        Text("+¥${r.balance}", fontSize = 13.sp, color = success)
                    }
                }
            }
        )
    }
}

/**
 * In the dark theme the title colour is a fixed light value instead of textPrimary; every heading
 * in this file goes through this function.
 */
@Composable internal fun titleColor() =
    if (LocalIsDark.current) Color(0xFFF1EDFF) else textPrimary

@Composable
private fun headerBanner() {
    Text("活动中心", fontSize = 20.sp, fontWeight = FontWeight.Bold, color = titleColor())
}

@Composable
private fun loadingNotice() {
    Box(Modifier.fillMaxWidth().padding(vertical = 24.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(Modifier.size(24.dp))
    }
}

@Composable
private fun detailHeader() {
    Text("幸运抽奖", fontSize = 13.sp, fontWeight = FontWeight.Bold, color = textMuted)
}

@Composable
private fun rankHeader() {
    Text("积分排行", fontSize = 13.sp, fontWeight = FontWeight.Bold, color = textMuted)
}

@Composable
private fun quizHeader() {
    Text("答题活动", fontSize = 13.sp, fontWeight = FontWeight.Bold, color = textMuted)
}

@Composable
private fun quizEmpty() {
    EmptyState("暂无答题活动")
}

/**
 * The Text's weight(1f) fills the rest of the row after the icon, so the label begins right after
 * the icon and spacer.
 */
@Composable
private fun rankingEntry() {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(Icons.Filled.EmojiEvents, null, Modifier.size(20.dp), tint = warning)
        Spacer(Modifier.width(10.dp))
        Text("查看完整排行榜", Modifier.weight(1f), fontSize = 14.sp, color = titleColor())
    }
}

@Composable
private fun LotteryCardContent(
    data: ActivityData,
    navController: NavHostController,
    vm: ActivityViewModel,
    drawing: Boolean,
    onResult: (LotteryResult) -> Unit
) {
    // The remaining count turns success-coloured while draws remain and muted at zero.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text("每日幸运抽奖", fontSize = 15.sp, fontWeight = FontWeight.Bold, color = titleColor())
        Spacer(Modifier.weight(1f))
        Text(
            "剩余 ${data.lottery.remain} 次",
            fontSize = 12.sp,
            color = if (data.lottery.remain > 0) success else textMuted
        )
    }
    Spacer(Modifier.height(12.dp))
    // The centre cell only responds when all three hold; for example, with enabled = true and
    // remain = 0, the grid is disabled and shows "已抽完".
    val canDraw = data.lottery.enabled && data.lottery.remain > 0 && !drawing
    LotteryGrid(data.lottery.prizes, canDraw, drawing) {
        // A draw starts only with a signed-in session; otherwise the user is sent to the "login"
        // route, and the result callback never runs.
        if (!SessionStore.isLoggedIn()) navController.navigate("login")
        else vm.draw { onResult(it) }
    }
    Spacer(Modifier.height(12.dp))
    // The real-name suffix is added only when needRealname is set; either way the line shows
    // today's draws against the daily limit, for example "今日已抽 1 / 3 次".
    Text(
        "今日已抽 ${data.lottery.todayDraws} / ${data.lottery.dailyTimes} 次" +
            if (data.lottery.needRealname) " · 需完成实名认证" else "",
        fontSize = 11.sp,
        color = textMuted
    )
    // Blank notices, including whitespace-only ones, are skipped together with their spacer.
    if (data.lottery.notice.isNotBlank()) {
        Spacer(Modifier.height(4.dp))
        Text(data.lottery.notice, fontSize = 11.sp, color = textMuted)
    }
}

// 3×3 宫格：中心格为抽奖按钮，周围 8 格展示奖品（不足 8 个用「敬请期待」补齐）
@Composable
private fun LotteryGrid(
    prizes: List<LotteryPrize>,
    canDraw: Boolean,
    drawing: Boolean,
    onDraw: () -> Unit
) {
    // Rebuilt only when prizes changes; the list always holds exactly eight entries, for example 3
    // prizes plus 5 "敬请期待" placeholders, or the first 8 of 10.
    val cells = remember(prizes) {
        val list = prizes.take(8).toMutableList()
        while (list.size < 8) list.add(LotteryPrize(name = "敬请期待", type = "none"))
        list
    }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        for (r in 0 until 3) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                for (c in 0 until 3) {
                    // Grid positions run 0 to 8 row by row, and position 4 (row 1, column 1) is
                    // the draw button.
                    val idx = r * 3 + c
                    if (r == 1 && c == 1) {
                        // Clicks are turned off whenever canDraw is false, which includes the time
                        // a draw is running, so a second tap cannot start another draw.
                        Box(
                            Modifier
                                .weight(1f)
                                .aspectRatio(1.05f)
                                .clip(RoundedCornerShape(12.dp))
                                .background(Brush.linearGradient(listOf(pink, purple)))
                                .clickable(enabled = canDraw, onClick = onDraw),
                            contentAlignment = Alignment.Center
                        ) {
                            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                // The spinner replaces both labels while drawing; when not
                                // drawing, any false canDraw shows "已抽完", whether draws ran out or
                                // the lottery is turned off.
                                if (drawing) CircularProgressIndicator(
                                    Modifier.size(20.dp),
                                    color = Color.White,
                                    strokeWidth = 2.dp
                                )
                                else {
                                    Text("GO", fontSize = 18.sp, fontWeight = FontWeight.ExtraBold, color = Color.White)
                                    Text(
                                        if (canDraw) "立即抽奖" else "已抽完",
                                        fontSize = 9.sp,
                                        color = Color.White.copy(alpha = 0.9f)
                                    )
                                }
                            }
                        }
                    } else {
                        // 中心格不占奖品位，其后的格子下标前移一位
                        val p = cells.getOrNull(if (idx > 4) idx - 1 else idx)
                        // Worked mapping: position 3 uses cells[3], position 5 uses cells[4], and
                        // position 8 uses cells[7], so the eight prizes fill the ring in row
                        // order. The index always lands in 0 to 7, within cells.
                        Box(
                            Modifier
                                .weight(1f)
                                .aspectRatio(1.05f)
                                .clip(RoundedCornerShape(12.dp))
                                .background(LocalAccent.current.copy(alpha = 0.06f)),
                            contentAlignment = Alignment.Center
                        ) {
                            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                // Placeholders and real prizes of type "none" get the muted icon;
                                // all other prizes get pink.
                                Icon(
                                    Icons.Filled.CardGiftcard,
                                    null,
                                    Modifier.size(20.dp),
                                    tint = if (p?.type == "none") textMuted else pink
                                )
                                Spacer(Modifier.height(4.dp))
                                // Names are cut to one line with an ellipsis, so long prize names
                                // do not change the cell height.
                                Text(
                                    p?.name ?: "敬请期待",
                                    fontSize = 9.sp,
                                    color = textSecondary,
                                    textAlign = TextAlign.Center,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun RankRow(rank: Int, r: RankItem) {
    // Ranks 1 to 3 each get their own colour, used for both the circle and the number; rank 4 and
    // lower fall back to textMuted.
    val c = when (rank) {
        1 -> Color(0xFFF59E0B); 2 -> Color(0xFF9CA3AF); 3 -> Color(0xFFB45309); else -> textMuted
    }
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(
            Modifier.size(26.dp).background(c.copy(alpha = 0.16f), CircleShape),
            contentAlignment = Alignment.Center
        ) {
            Text(rank.toString(), color = c, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.width(10.dp))
        // A blank name, including one made only of spaces, falls back to "用户" followed by the user
        // id; for example, userId 42 gives "用户42".
        Text(
            r.name.ifBlank { "用户" + r.userId },
            modifier = Modifier.weight(1f),
            color = titleColor(),
            fontSize = 13.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        // The score uses the theme accent and is laid out after the weighted name, so a long name
        // is cut short while the score keeps its full width.
        Text("${r.score} 分", fontSize = 13.sp, fontWeight = FontWeight.Bold, color = LocalAccent.current)
    }
}

@Composable
private fun QuizCard(q: QuizItem) {
    GlassCard(Modifier.fillMaxWidth()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                Modifier.size(42.dp).background(blue.copy(alpha = 0.14f), CircleShape),
                contentAlignment = Alignment.Center
            ) {
                Icon(Icons.Filled.Quiz, null, Modifier.size(22.dp), tint = blue)
            }
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(q.name, fontSize = 15.sp, fontWeight = FontWeight.Bold, color = titleColor())
                Spacer(Modifier.height(3.dp))
                Text(
                    "每次 ${q.questionCount} 题，答对 ${q.passCount} 题即通过 · 每日 ${q.dailyLimit} 次",
                    fontSize = 11.sp,
                    color = textMuted
                )
                Spacer(Modifier.height(6.dp))
                // Radius.pill is far larger than the chip height. The corners are clamped to
                // half the height, which gives a pill shape at any text size.
                Box(
                    Modifier.clip(RoundedCornerShape(Radius.pill)).background(pink.copy(alpha = 0.12f))
                        .padding(horizontal = 10.dp, vertical = 3.dp)
                ) { Text("奖励 ${q.prizePoints} 积分", fontSize = 10.sp, color = pink) }
            }
            Column(horizontalAlignment = Alignment.End) {
                // myRate is shown as it comes with a percent sign added, so the value must already
                // be a percentage; 85 shows as "85%".
                Text("${q.myRate}%", fontSize = 22.sp, fontWeight = FontWeight.ExtraBold, color = purple)
                Text("正确率", fontSize = 10.sp, color = textMuted)
            }
        }
        Spacer(Modifier.height(10.dp))
        val ctx = LocalContext.current
        // The button only shows a toast saying quizzes are not open yet; it does not navigate or
        // call the ViewModel.
        OutlineButton(
            text = "去答题",
            modifier = Modifier.fillMaxWidth(),
            height = 38.dp,
            onClick = { toast(ctx, "答题活动暂未开放（服务端未提供题目接口）") }
        )
    }
}

/*
 * Gives secondary pages a shared frame: a back button that pops the navigation stack, a title with
 * an optional subtitle, an optional trailing actions slot, and the caller's content in a
 * `ColumnScope` below. Because the content is in a Column, screens can give their own lists
 * `weight(1f)` to fill the remaining height. The helpers after it map empty and loading states
 * onto the component library and draw a fixed skeleton placeholder.
 */
package com.melteno.sdupan.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.melteno.sdupan.ui.components.EmptyState
import com.melteno.sdupan.ui.components.LoadingBlock
import com.melteno.sdupan.ui.components.mutedColor
import com.melteno.sdupan.ui.components.titleColor
import com.melteno.sdupan.ui.theme.LocalCornerScale
import com.melteno.sdupan.ui.theme.Radius

/** 二级页面外壳：返回键 + 标题/副标题 + 右侧操作区，内容在其下方的 Column 中 */
@Composable
fun PageShell(
    title: String,
    navController: NavController,
    subtitle: String? = null,
    actions: (@Composable RowScope.() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    // `statusBarsPadding` keeps the header below the system status bar. The theme background fills
    // the whole page.
    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).statusBarsPadding()) {
        Row(Modifier.fillMaxWidth().padding(start = 4.dp, end = 16.dp, top = 4.dp, bottom = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            // Back only pops the stack and does nothing else before leaving.
            IconButton(onClick = { navController.popBackStack() }) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回", tint = titleColor())
            }
            // The weighted title column takes the free width, pushing any actions to the right
            // edge.
            Column(Modifier.weight(1f)) {
                Text(title, color = titleColor(), fontSize = 18.sp, fontWeight = FontWeight.Bold)
                if (subtitle != null) Text(subtitle, color = mutedColor(), fontSize = 12.sp)
            }
            if (actions != null) actions()
        }
        // Content is placed directly in the outer Column, so it inherits that `ColumnScope`.
        content()
    }
}

/**
 * A thin alias so screens use one name for empty states. `hint` is an optional second line.
 */
@Composable
fun EmptyHint(text: String, hint: String? = null) = EmptyState(text, hint)

@Composable
fun PageLoading() = LoadingBlock()

/** 首次加载时的占位块 */
@Composable
fun SkeletonBlock(modifier: Modifier = Modifier) {
    // The corner radius is the large radius scaled by the theme's current corner factor.
    val shape = RoundedCornerShape(Radius.lg * LocalCornerScale.current)
    Column(modifier) {
        // Three 96 dp blocks with 12 dp gaps after each take 3 × (96 + 12) = 324 dp of height in
        // total.
        repeat(3) {
            Spacer(Modifier.fillMaxWidth().height(96.dp).clip(shape).background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.6f)))
            Spacer(Modifier.height(12.dp))
        }
    }
}

package com.melteno.sdupan.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melteno.sdupan.ui.theme.GlassBorder
import com.melteno.sdupan.ui.theme.LocalCornerScale
import com.melteno.sdupan.ui.theme.LocalIsDark
import com.melteno.sdupan.ui.theme.NavAccent
import com.melteno.sdupan.ui.theme.NavIndicatorTint
import com.melteno.sdupan.ui.theme.NavPanelTint
import com.melteno.sdupan.ui.theme.Radius

/** 底栏标签：未选中 / 选中两套图标 */
data class LiquidTab(val route: String, val label: String, val icon: ImageVector, val selectedIcon: ImageVector)

/**
 * 液态底栏。progress 为连续的页面位置（如 1.3），指示块随之滑动；
 * intensity 0–100 为玻璃不透明度，style 为 "glass" 或 "solid"。
 */
@Composable
fun LiquidBottomBar(
    tabs: List<LiquidTab>,
    selected: Int,
    onSelect: (Int) -> Unit,
    modifier: Modifier = Modifier,
    accent: Color = NavAccent,
    intensity: Int = 40,
    style: String = "glass",
    progress: Float = selected.toFloat(),
) {
    val scope = rememberCoroutineScope()
    val density = LocalDensity.current.density
    val livePos = rememberUpdatedState(progress)
    val liveSelect = rememberUpdatedState(onSelect)
    val draggingNow = remember { mutableStateOf(false) }
    val holdDrag = remember { mutableStateOf(false) }
    val spot = remember { mutableStateOf(Offset.Zero) }
    val spotVisible = remember { mutableFloatStateOf(0f) }
    val dragFraction = remember { mutableFloatStateOf(0f) }
    val panelOffsetTarget = remember { mutableFloatStateOf(0f) }
    val dragReleaseTarget = remember { mutableFloatStateOf(0f) }
    val pressAnim = remember { Animatable(0f) }
    val sxAnim = remember { Animatable(1f) }
    val syAnim = remember { Animatable(1f) }
    val spec = remember { spring<Float>(dampingRatio = 0.6f, stiffness = 500f) }
    // 拖动中及松手后直到页面停到目标页，指示块跟随 dragFraction，其余时间跟随 progress
    val fraction = if (draggingNow.value || holdDrag.value) dragFraction.floatValue else progress
    val handler = remember(tabs) {
        LiquidBottomBarPointerHandler(
            liveFraction = { if (draggingNow.value || holdDrag.value) dragFraction.floatValue else livePos.value },
            scope = scope, tabs = tabs, lastIndex = tabs.lastIndex, density = density,
            draggingNow = draggingNow, spot = spot, spotVisible = spotVisible,
            pressAnim = pressAnim, pressSpec = spec, sxAnim = sxAnim, sxSpec = spec, syAnim = syAnim, sySpec = spec,
            dragFraction = dragFraction, panelOffsetTarget = panelOffsetTarget,
            dragReleaseTarget = dragReleaseTarget, liveSelect = liveSelect,
        )
    }
    LaunchedEffect(draggingNow.value) {
        if (draggingNow.value) holdDrag.value = true
        else if (holdDrag.value) {
            awaitSettled(livePos, dragReleaseTarget.floatValue)
            holdDrag.value = false
        }
    }
    val panelOffset by animateFloatAsState(panelOffsetTarget.floatValue, label = "panelOffset")

    val dark = LocalIsDark.current
    val solid = style == "solid"
    val alpha = intensity.coerceIn(0, 100) / 100f
    val panel = when {
        solid -> MaterialTheme.colorScheme.surface
        dark -> Color(0xFF2A2A33).copy(alpha = 0.35f + 0.6f * alpha)
        else -> NavPanelTint.copy(alpha = 0.35f + 0.6f * alpha)
    }
    val shape = RoundedCornerShape(Radius.xl * LocalCornerScale.current)
    val content = if (dark) Color.White else Color.Black

    BoxWithConstraints(
        modifier.fillMaxWidth().navigationBarsPadding().padding(horizontal = 16.dp, vertical = 10.dp).height(64.dp)
            .graphicsLayer {
                translationX = panelOffset
                val s = 1f + 0.02f * pressAnim.value
                scaleX = s; scaleY = s
            }
            .clip(shape)
            .background(panel)
            .border(1.dp, if (dark) Color(0x1AFFFFFF) else GlassBorder, shape)
            .pointerInput(handler) { handler.handle(this) }
            .drawBehind {
                if (spotVisible.floatValue > 0f) drawCircle(
                    Brush.radialGradient(listOf(accent.copy(alpha = spotVisible.floatValue), Color.Transparent), spot.value, 48.dp.toPx()),
                    48.dp.toPx(), spot.value,
                )
            },
    ) {
        val tabW = maxWidth / tabs.size
        // 指示块
        Box(
            Modifier.width(tabW).fillMaxHeight().padding(4.dp)
                .graphicsLayer {
                    translationX = fraction * tabW.toPx()
                    scaleX = sxAnim.value; scaleY = syAnim.value
                }
                .clip(shape)
                .background(if (solid) accent.copy(alpha = 0.12f) else if (dark) Color(0x1AFFFFFF) else NavIndicatorTint),
        )
        Row(Modifier.fillMaxSize(), verticalAlignment = Alignment.CenterVertically) {
            tabs.forEachIndexed { i, tab ->
                val on = i == selected
                Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                    Icon(if (on) tab.selectedIcon else tab.icon, null, Modifier.size(22.dp), tint = if (on) accent else content.copy(alpha = 0.7f))
                    Text(tab.label, color = if (on) accent else content.copy(alpha = 0.7f), fontSize = 10.sp)
                }
            }
        }
    }
}

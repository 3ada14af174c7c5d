/*
 * Renders the personalisation screen as a scrolling column of cards, each reading one SessionStore
 * flow and writing back through the matching SessionStore setter. Six flows (accent, radius,
 * glass, nav style, theme mode, dynamic colour) are collected at the top and passed down as plain
 * values, so every card recomposes when its flow emits. The glass slider keeps a local copy so
 * dragging is smooth and only the release is written. Picking an accent preset also switches
 * dynamic colour off, and the dynamic switch is forced off and disabled below Android 12. The last
 * card navigates to the "account" route instead of changing a setting.
 */
package com.melteno.sdupan.ui.screens

import android.os.Build
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.DarkMode
import androidx.compose.material.icons.filled.Dns
import androidx.compose.material.icons.filled.Layers
import androidx.compose.material.icons.filled.Opacity
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.filled.RoundedCorner
import androidx.compose.material3.Icon
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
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
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.melteno.sdupan.session.SessionStore
import com.melteno.sdupan.session.setAccent
import com.melteno.sdupan.session.setDynamicColor
import com.melteno.sdupan.session.setGlass
import com.melteno.sdupan.session.setNavStyle
import com.melteno.sdupan.session.setRadius
import com.melteno.sdupan.session.setThemeMode
import com.melteno.sdupan.ui.components.GlassCard
import com.melteno.sdupan.ui.components.SectionLabel
import com.melteno.sdupan.ui.components.mutedColor
import com.melteno.sdupan.ui.components.titleColor
import com.melteno.sdupan.ui.theme.LocalAccent
import com.melteno.sdupan.ui.theme.LocalIsDark
import com.melteno.sdupan.ui.theme.Radius
import com.melteno.sdupan.ui.theme.TextMuted
import com.melteno.sdupan.ui.theme.Warning
import com.melteno.sdupan.ui.theme.accentPresets
import com.melteno.sdupan.ui.theme.toHexStringRaw

/**
 * 「个性化主题」页：
 *  - 主题色圆点（选中后关闭动态取色）
 *  - 卡片圆角 小 / 中 / 大
 *  - 底栏玻璃透明度 0-100 滑块（默认 40%）
 *  - 底栏样式 液态玻璃 / 纯色实心
 *  - 明暗模式 跟随系统 / 浅色 / 深色
 *  - 动态取色（Material You · 仅 Android 12+）
 *  - 服务器地址设置入口
 * 改动即时写入 SessionStore。
 */

private val radiusOptions = listOf("small" to "小圆角", "medium" to "中圆角", "large" to "大圆角")
/**
 * Each pair is (stored value, label): PillSelector matches the collected flow string against the
 * first element and passes that same first element to the setter, so renaming a value here changes
 * what gets written.
 */
private val navStyleOptions = listOf("glass" to "液态玻璃", "solid" to "纯色实心")
private val themeModeOptions = listOf("system" to "跟随系统", "light" to "浅色", "dark" to "深色")

/**
 * One composable owns all the collected state; the helpers below only receive values and
 * callbacks, so there is no shared mutable state besides glassLocal.
 */
@Composable
fun ThemeSettingScreen(navController: NavHostController) {
    // These initial values are what the screen shows until each flow emits, so they act as
    // on-screen defaults; for example the slider sits at 40 and "medium" is highlighted for the
    // first frame before stored values arrive.
    val accent by SessionStore.accentFlow.collectAsState("#EC4899")
    val radius by SessionStore.radiusFlow.collectAsState("medium")
    val glass by SessionStore.glassFlow.collectAsState(40)
    val navStyle by SessionStore.navStyleFlow.collectAsState("glass")
    val mode by SessionStore.themeModeFlow.collectAsState("system")
    val dynamic by SessionStore.dynamicColorFlow.collectAsState(true)
    // True on API 31 (Android 12) and up; combined with `dynamic` below so a stored `true` on an
    // older device still renders as off and hides the warning.
    val dynamicSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S

    // 透明度用本地滑块状态拖动，松手才写入
    var glassLocal by remember(glass) { mutableStateOf(glass.toFloat()) }

    // The subtitle and title go to PageShell; everything else is one LazyColumn so the cards
    // scroll together with 12dp gaps.
    PageShell(title = "个性化主题", navController = navController, subtitle = "打造属于你的专属界面") {
        LazyColumn(
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 28.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // 预览
            item {
                // The preview reads LocalAccent rather than the collected `accent` string, so it
                // shows whatever colour the surrounding theme currently provides, which can differ
                // from the selected preset while dynamic colour is on.
                GlassCard(modifier = Modifier.fillMaxWidth(), padding = 16.dp) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(48.dp)
                            .clip(RoundedCornerShape(Radius.pill))
                            .background(LocalAccent.current),
                    )
                }
            }

            // 主题色
            item {
                GlassCard(modifier = Modifier.fillMaxWidth(), padding = 16.dp) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Filled.Palette, null, Modifier.size(18.dp), tint = LocalAccent.current)
                        Spacer(Modifier.width(8.dp))
                        Text("主题色", color = titleColor(), fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    }
                    Spacer(Modifier.height(14.dp))
                    // 5 列一行
                    accentPresets.chunked(5).forEach { row ->
                        Row(
                            modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                            verticalAlignment = Alignment.Top,
                        ) {
                            // Each preset becomes a weighted column, so the circles share the row
                            // width equally regardless of label length.
                            row.forEach { preset ->
                                val hex = preset.color.toHexStringRaw()
                                // Compared case-insensitively so a stored hex in different letter
                                // case from the preset's hex still marks the circle as selected;
                                // if the stored value matches no preset, nothing is selected.
                                val selected = hex.equals(accent, ignoreCase = true)
                                Column(
                                    modifier = Modifier.weight(1f),
                                    horizontalAlignment = Alignment.CenterHorizontally,
                                ) {
                                    // clip comes before background, border and clickable so the
                                    // gradient, selection ring and touch ripple all stay inside
                                    // the circle.
                                    Box(
                                        modifier = Modifier
                                            .size(42.dp)
                                            .clip(CircleShape)
                                            .background(
                                                Brush.linearGradient(
                                                    listOf(preset.color, preset.secondary)
                                                )
                                            )
                                            .then(
                                                if (selected)
                                                    Modifier.border(
                                                        2.dp,
                                                        // 深色下白环，浅色下用色块本色描边
                                                        if (LocalIsDark.current) Color.White else preset.color,
                                                        CircleShape
                                                    )
                                                else Modifier
                                            )
                                            .clickable {
                                                // Both writes run on every tap, even on the already
                                                // selected circle, so tapping any circle always
                                                // leaves dynamic colour off.
                                                SessionStore.setAccent(hex) // 选自定义色 → 自动关闭动态取色
                                                SessionStore.setDynamicColor(false)
                                            },
                                        contentAlignment = Alignment.Center,
                                    ) {
                                        // Presets sharing the same hex would all show the check,
                                        // since selection is decided per circle by string
                                        // comparison alone.
                                        if (selected) {
                                            Icon(Icons.Filled.Check, null, Modifier.size(18.dp), tint = Color.White)
                                        }
                                    }
                                    Spacer(Modifier.height(5.dp))
                                    // The label colour uses LocalAccent, not the preset colour, so
                                    // the selected name follows the active theme accent.
                                    Text(
                                        preset.name,
                                        color = if (selected) LocalAccent.current else TextMuted,
                                        fontSize = 11.sp,
                                        fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
                                    )
                                }
                            }
                            // A short last row is padded with weighted spacers; a row of 3 presets
                            // gets 2 spacers, so each circle keeps one-fifth of the width like the
                            // full rows above it.
                            repeat(5 - row.size) { Spacer(Modifier.weight(1f)) } // 占位保持对齐
                        }
                    }
                    // 动态取色开启时，自定义主题色暂不生效——给出提示，并说明点色块会自动关掉它
                    if (dynamic && dynamicSupported) {
                        // Shown only when dynamic colour is both stored on and supported, matching
                        // the switch's displayed state further down.
                        Spacer(Modifier.height(12.dp))
                        Text(
                            "动态取色已开启，自选主题色暂不生效 —— 点任意色块会自动关闭它。",
                            color = Warning,
                            fontSize = 11.sp,
                        )
                    }
                }
            }

            // 卡片圆角
            item {
                GlassCard(modifier = Modifier.fillMaxWidth(), padding = 16.dp) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Filled.RoundedCorner, null, Modifier.size(18.dp), tint = LocalAccent.current)
                        Spacer(Modifier.width(8.dp))
                        Text("卡片圆角", color = titleColor(), fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    }
                    Spacer(Modifier.height(14.dp))
                    // The radius pill tapped is written as-is; the collected `radius` then
                    // re-emits and moves the highlight.
                    PillSelector(radiusOptions, radius) { SessionStore.setRadius(it) }
                }
            }

            // 底栏玻璃透明度
            item {
                GlassCard(modifier = Modifier.fillMaxWidth(), padding = 16.dp) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Filled.Opacity, null, Modifier.size(18.dp), tint = LocalAccent.current)
                        Spacer(Modifier.width(8.dp))
                        Text("底栏玻璃透明度", color = titleColor(), fontSize = 14.sp, fontWeight = FontWeight.Bold)
                        Spacer(Modifier.weight(1f))
                        // Shows glassLocal rather than the stored value, so the percentage follows
                        // the thumb during a drag even though nothing is written until release.
                        Text("${glassLocal.toInt()}%", color = LocalAccent.current, fontSize = 13.sp)
                    }
                    Spacer(Modifier.height(6.dp))
                    Text(
                        "数值越小越通透，越大越接近实心。默认 40% 与原版液态玻璃一致。",
                        color = mutedColor(),
                        fontSize = 11.sp,
                    )
                    // With 19 steps over 0..100 the slider has 21 stops (19 inner plus both ends)
                    // spaced 100 / 20 = 5 apart, so positions snap to 0, 5, 10 … 100. Because
                    // glassLocal is remembered with `glass` as its key, a new stored value resets
                    // it, while a write that returns the same number leaves the dragged value
                    // untouched.
                    Slider(
                        value = glassLocal,
                        onValueChange = { glassLocal = it }, // 拖动过程只更新本地
                        onValueChangeFinished = { SessionStore.setGlass(glassLocal.toInt()) }, // 松手才写入
                        valueRange = 0f..100f,
                        steps = 19, // 每 5% 一档
                        colors = SliderDefaults.colors(
                            thumbColor = LocalAccent.current,
                            activeTrackColor = LocalAccent.current,
                            inactiveTrackColor = LocalAccent.current.copy(alpha = 0.2f),
                        ),
                    )
                }
            }

            // 底栏样式
            item {
                GlassCard(modifier = Modifier.fillMaxWidth(), padding = 16.dp) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Filled.Layers, null, Modifier.size(18.dp), tint = LocalAccent.current)
                        Spacer(Modifier.width(8.dp))
                        Text("底栏样式", color = titleColor(), fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    }
                    Spacer(Modifier.height(14.dp))
                    // Any value other than "solid" is written as "glass", so only those two
                    // strings can reach setNavStyle from here.
                    PillSelector(navStyleOptions, navStyle) { SessionStore.setNavStyle(if (it == "solid") "solid" else "glass") }
                    Spacer(Modifier.height(10.dp))
                    Text(
                        "液态玻璃为默认样式，完整复刻官网底部导航的玻璃胶囊效果。",
                        color = TextMuted,
                        fontSize = 11.sp,
                    )
                }
            }

            // 明暗模式
            item {
                GlassCard(modifier = Modifier.fillMaxWidth(), padding = 16.dp) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Filled.DarkMode, null, Modifier.size(18.dp), tint = LocalAccent.current)
                        Spacer(Modifier.width(8.dp))
                        Text("明暗模式", color = titleColor(), fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    }
                    Spacer(Modifier.height(14.dp))
                    // Mode values are passed straight through; whether "system" follows the device
                    // setting depends on how the theme reads this value.
                    PillSelector(themeModeOptions, mode) { SessionStore.setThemeMode(it) }
                    Spacer(Modifier.height(10.dp))
                    Text(
                        "「跟随系统」会随设备的深色模式自动切换；浅色 / 深色则强制固定。",
                        color = TextMuted,
                        fontSize = 11.sp,
                    )
                }
            }

            // 动态取色 / Material You
            item {
                // The description below the switch is always shown, while the warning above in the
                // accent card appears only when the switch is on.
                GlassCard(modifier = Modifier.fillMaxWidth(), padding = 16.dp) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Filled.AutoAwesome, null, Modifier.size(18.dp), tint = LocalAccent.current)
                        Spacer(Modifier.width(8.dp))
                        Column(modifier = Modifier.weight(1f)) {
                            Text("动态取色", color = titleColor(), fontSize = 14.sp, fontWeight = FontWeight.Bold)
                            Text(
                                if (dynamicSupported) "跟随手机壁纸自动配色" else "需要 Android 12 及以上",
                                color = TextMuted,
                                fontSize = 11.sp,
                            )
                        }
                        // Displayed as checked only if the stored flag is true and the API is
                        // supported; disabled otherwise, so on older devices it cannot be turned
                        // on from here even though the stored value may be true.
                        Switch(
                            checked = dynamic && dynamicSupported,
                            onCheckedChange = { SessionStore.setDynamicColor(it) },
                            enabled = dynamicSupported,
                            colors = SwitchDefaults.colors(
                                checkedThumbColor = Color.White,
                                checkedTrackColor = LocalAccent.current,
                                uncheckedThumbColor = Color.White,
                                uncheckedTrackColor = Color.Black.copy(alpha = 0.22f),
                                uncheckedBorderColor = Color.Transparent,
                            ),
                        )
                    }
                    Spacer(Modifier.height(6.dp))
                    Text(
                        "开启后主题配色由系统按壁纸生成（Material You），上面选择的自定义主题色将暂时不生效。",
                        color = mutedColor(),
                        fontSize = 11.sp,
                    )
                }
            }

            // Section header placed between the theme cards and the connection entry.
            item { SettingsSection() }

            // 服务器地址入口
            item {
                GlassCard(modifier = Modifier.fillMaxWidth(), padding = 0.dp) {
                    // clickable is applied before padding, so the whole 16dp padded area (the card
                    // itself has 0dp padding) responds to taps and shows the ripple.
                    Row(
                        modifier = Modifier.fillMaxWidth().clickable { navController.navigate("account") }.padding(16.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Icon(Icons.Filled.Dns, null, Modifier.size(18.dp), tint = LocalAccent.current)
                        Spacer(Modifier.width(12.dp))
                        Column(modifier = Modifier.weight(1f)) {
                            Text("服务器地址", color = titleColor(), fontSize = 14.sp)
                            Text("修改 App 连接的官网后台地址", color = TextMuted, fontSize = 11.sp)
                        }
                        Text("›", color = TextMuted, fontSize = 18.sp)
                    }
                }
            }
        }
    }
}

/**
 * Thin wrapper that fixes the section label text.
 */
@Composable
private fun SettingsSection() = SectionLabel("连接设置")

/** 胶囊单选器：选中态为 accent 实心白字，未选为 accent 10% 底色。 */
@Composable
private fun PillSelector(
    options: List<Pair<String, String>>,
    selected: String,
    modifier: Modifier = Modifier,
    onSelect: (String) -> Unit,
) {
    // Accent is read once per composition and reused for fill, tint and text of every pill.
    val accent = LocalAccent.current
    Row(
        modifier = modifier.fillMaxWidth(),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // An option is highlighted only when its value equals `selected` exactly (case-sensitive);
        // an unknown stored value highlights none, and duplicate values would highlight several.
        options.forEach { (value, label) ->
            val sel = selected == value
            // weight(1f) splits the row evenly among options, so three options get thirds and two
            // get halves; clip precedes background and clickable so the fill and ripple keep the
            // pill shape.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(Radius.pill))
                    .background(if (sel) accent else accent.copy(alpha = 0.10f))
                    .clickable { onSelect(value) }
                    .padding(vertical = 10.dp),
                contentAlignment = Alignment.Center,
            ) {
                // White text is used only on the solid accent fill; unselected pills put accent
                // text on a 10% accent background.
                Text(label, color = if (sel) Color.White else accent, fontSize = 13.sp, fontWeight = if (sel) FontWeight.SemiBold else FontWeight.Normal)
            }
        }
    }
}

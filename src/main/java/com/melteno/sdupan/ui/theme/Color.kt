/*
 * Holds the app's fixed ARGB palette, gradient stop lists and selectable accent presets, and maps
 * a stored hex setting back to one preset. accentPresetOf normalizes the setting and compares it
 * against each preset's primary color, rendered by toHexStringRaw without alpha, so only RGB
 * decides a match. Input that matches nothing, including empty or malformed strings, falls back to
 * the first preset.
 */
package com.melteno.sdupan.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import java.util.Locale

// ===== 粉色系 =====
val Pink       = Color(0xFFEC4899L)
val PinkLight  = Color(0xFFF472B6L)
val PinkDark   = Color(0xFFDB2777L)
val Purple     = Color(0xFFA855F7L)
val PurpleLight= Color(0xFFC084FCL)
val Indigo     = Color(0xFF6366F1L)
val Blue       = Color(0xFF3B82F6L)
val BlueLight  = Color(0xFF60A5FAL)
val Sky        = Color(0xFF0EA5E9L)

// 语义色
val Success      = Color(0xFF059669L)
/**
 * Same value as the secondary color of the green and mint presets.
 */
val SuccessLight = Color(0xFF34D399L)
val Warning      = Color(0xFFD97706L)
/**
 * Same value as the orange preset's secondary color.
 */
val WarningLight = Color(0xFFFBBF24L)
val Danger       = Color(0xFFE11D48L)
val DangerLight  = Color(0xFFFB7185L)
/**
 * Same ARGB value as Blue.
 */
val Info         = Color(0xFF3B82F6L)

val TextPrimary   = Color(0xFF1E1B4BL)   // 标题主色
val TextSecondary = Color(0xFF71717AL)   // 正文
val TextMuted     = Color(0xFFA1A1AAL)   // 辅助
val TextOnPrimary = Color(0xFFFFFFFFL)

// 中性色（底层区域）
val SurfaceBase      = Color(0xFFF6F6F8L)   // 浅色模式底
val SurfaceCard      = Color(0xFFFFFFFFL)
/**
 * Alpha 0xCC is 204/255, about 80% opaque white.
 */
val SurfaceGlass     = Color(0xCCFFFFFFL)   // 半透明白色玻璃
val SurfaceGlassSoft = Color(0x99FFFFFFL)
val GlassBorder      = Color(0x55FFFFFFL)
val GlassBorderStrong= Color(0x88FFFFFFL)
/**
 * Alpha 0x14 is 20/255, about 8% black, a faint line.
 */
val Divider          = Color(0x14000000L)

// ===== 暗色模式 =====
val DarkBg0          = Color(0xFF141218L)
val DarkBg1          = Color(0xFF1B1B1FL)
val DarkSurface      = Color(0xFF211F26L)
/**
 * Alpha 0x33 is about 20% white over dark backgrounds.
 */
val DarkSurfaceGlass = Color(0x33FFFFFFL)
val DarkTextPrimary  = Color(0xFFE6E1E5L)
val DarkTextSecondary= Color(0xFFB0AAB4L)
val DarkTextMuted    = Color(0xFF8A848EL)

// ===== 底部导航栏专用色 =====
val NavPanelTint     = Color(0x66FAFAFAL)
/**
 * Alpha 0x1A is about 10% black.
 */
val NavIndicatorTint = Color(0x1A000000L)
val NavAccent        = Color(0xFF0088FFL)
val NavContent       = Color(0xFF000000L)

// ============================================================
// 🎨 渐变色
// ============================================================

/** 通用多色渐变：Pink → Purple → Blue */
val GradientStops = listOf(Pink, Purple, Blue)

/** 通用渐变（浅色版） */
val GradientStopsSoft = listOf(PinkLight, PurpleLight, BlueLight)

/** 主按钮渐变 */
val GradientBtn = listOf(PinkLight, Pink, Purple)

/** 活动条幅渐变：Indigo → Purple → Pink */
val GradientBannerActivity = listOf(Indigo, Purple, Pink)

/** 积分条幅渐变：PinkLight → Pink */
val GradientBannerPoints = listOf(PinkLight, Pink)

// ============================================================
// 🎨 主题色预设
// ============================================================

val AccentPresets = listOf(
    AccentPreset("粉紫", Pink, Purple),
    AccentPreset("紫色", Purple, Indigo),
    AccentPreset("蓝色", Blue, Sky),
    AccentPreset("绿色", Color(0xFF16A34AL), Color(0xFF34D399L)),
    AccentPreset("橙色", Color(0xFFF97316L), Color(0xFFFBBF24L)),
    AccentPreset("深蓝", Color(0xFF1E3A8AL), Blue),
    AccentPreset("墨黑", Color(0xFF1F2937L), Color(0xFF4B5563L)),
    AccentPreset("樱花", Color(0xFFF9A8D4L), Pink),
    AccentPreset("天空", BlueLight, Color(0xFF93C5FDL)),
    AccentPreset("薄荷", Color(0xFF6EE7B7L), Color(0xFF34D399L)),
)

/** 把颜色转成大写 hex 串，如 "#EC4899"（**不含 alpha**，用于和预设列表比对）。 */
fun Color.toHexStringRaw(): String =
    String.format(Locale.US, "#%06X", (toArgb() and 0xFFFFFF))

/** 给定设置值找到颜色完全匹配的预设。若没有匹配，返回列表第一位(粉紫) */
fun accentPresetOf(hex: String): AccentPreset {
    // Example: " #ec4899 " becomes "EC4899"; an eight-digit value with alpha such as "FFEC4899"
    // never matches, because preset strings have six digits.
    val norm = hex.trim().uppercase().removePrefix("#")
    // Only the primary color is compared; the first preset in list order that matches wins.
    return AccentPresets.firstOrNull { it.color.toHexStringRaw().removePrefix("#") == norm }
        ?: AccentPresets.first()
}

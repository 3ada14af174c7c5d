/*
 * Builds the app's Material 3 color scheme and shares extra theme values with the composables
 * below it. SdupanTheme picks the dynamic wallpaper scheme when it is requested and the device
 * supports it. Otherwise it uses the fixed dark or light palette and replaces primary and
 * secondary with the caller's accent and brand colors, lightening them first in dark mode. It then
 * sets the contrast of the system bar icons, provides the accent, dark flag, corner scale, dynamic
 * flag and three text colors through composition locals, and wraps the content in MaterialTheme.
 */
package com.melteno.sdupan.ui.theme

import android.app.Activity
import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

/**
 * Light palette used only when dynamic color is off; SdupanTheme always overwrites its primary and
 * secondary with the caller's colors, so editing those two entries here changes nothing on screen.
 */
private val LightColors = lightColorScheme(
    primary = Pink,
    onPrimary = TextOnPrimary,
    primaryContainer = Color(0xFFFCE7F3),
    onPrimaryContainer = PinkDark,
    secondary = Purple,
    onSecondary = TextOnPrimary,
    secondaryContainer = Color(0xFFF3E8FF),
    onSecondaryContainer = Color(0xFF6B21A8),
    tertiary = Blue,
    onTertiary = TextOnPrimary,
    background = SurfaceBase,
    onBackground = TextPrimary,
    surface = SurfaceCard,
    onSurface = TextPrimary,
    surfaceVariant = Color(0xFFEFEFF2),
    onSurfaceVariant = TextSecondary,
    outline = Color(0xFFD6D6DD),
    outlineVariant = Divider,
    error = Danger,
    onError = TextOnPrimary,
    errorContainer = Color(0xFFFEE2E2),
    onErrorContainer = Color(0xFF991B1B),
)

/**
 * Dark palette, used in the same way; its primary and secondary are replaced by the caller's
 * colors after they pass through lightenForDark.
 */
private val DarkColors = darkColorScheme(
    primary = PinkLight,
    onPrimary = Color(0xFF2A0E1E),
    primaryContainer = Color(0xFF5B1F3C),
    onPrimaryContainer = Color(0xFFFBCFE8),
    secondary = PurpleLight,
    onSecondary = Color(0xFF21103A),
    secondaryContainer = Color(0xFF3F2A63),
    onSecondaryContainer = Color(0xFFE9D5FF),
    tertiary = BlueLight,
    onTertiary = Color(0xFF0B1F3A),
    background = DarkBg0,
    onBackground = DarkTextPrimary,
    surface = DarkSurface,
    onSurface = DarkTextPrimary,
    surfaceVariant = Color(0xFF2A2A33),
    onSurfaceVariant = DarkTextSecondary,
    outline = Color(0xFF4A4A55),
    outlineVariant = Color(0x1AFFFFFF),
    error = DangerLight,
    onError = Color(0xFF3A0416),
    errorContainer = Color(0xFF6B1226),
    onErrorContainer = Color(0xFFFFDAD6),
)

/** 强调色 */
val LocalAccent = staticCompositionLocalOf { Pink }
/**
 * These defaults apply only outside SdupanTheme. Inside it, both locals hold the final scheme's
 * primary and secondary, so under dynamic color they carry the wallpaper colors, not the caller's
 * accent.
 */
val LocalAccentSecondary = staticCompositionLocalOf { Purple }

/** 是否为深色模式（业务色辅助用） */
val LocalIsDark = compositionLocalOf { false }

/** 圆角倍率 */
val LocalCornerScale = staticCompositionLocalOf { 1f }

/** 是否启用系统动态取色（Android 12+） */
val LocalDynamicColor = staticCompositionLocalOf { false }

/** 文字三级色（随深浅色切换） */
val LocalTextPrimary = staticCompositionLocalOf { TextPrimary }
val LocalTextSecondary = staticCompositionLocalOf { TextSecondary }
val LocalTextTertiary = staticCompositionLocalOf { TextMuted }

val AppTypography = Typography()

@Composable
fun SdupanTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    accentColor: Color = Pink,
    brandColor: Color = Purple,
    cornerScale: Float = 1f,
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit
) {
    val context = LocalContext.current
    // Dynamic schemes need Android 12 (API S). On older devices, dynamicColor = true falls back to
    // the fixed palettes, and LocalDynamicColor reports false.
    val dynamicScheme = if (dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
    } else null
    val base = when {
        dynamicScheme != null -> dynamicScheme
        darkTheme -> DarkColors
        else -> LightColors
    }
    // 动态取色时不被用户强调色覆盖，尊重壁纸主色
    val scheme = if (dynamicScheme != null) {
        base
    } else base.copy(
        primary = if (darkTheme) accentColor.lightenForDark() else accentColor,
        secondary = if (darkTheme) brandColor.lightenForDark() else brandColor,
    )

    val view = LocalView.current
    // Edit mode, as in layout previews, has no real window whose bars could be styled.
    if (!view.isInEditMode) {
        SideEffect {
            // If the view's context is not an Activity, no window is reached and the bars are left
            // unchanged.
            val window = (view.context as? Activity)?.window ?: return@SideEffect
            WindowCompat.getInsetsController(window, view).apply {
                // Dark icons are requested on a light theme so they stay readable; this follows
                // darkTheme, not the colors of the chosen scheme.
                isAppearanceLightStatusBars = !darkTheme
                isAppearanceLightNavigationBars = !darkTheme
            }
        }
    }

    CompositionLocalProvider(
        LocalAccent provides scheme.primary,
        LocalAccentSecondary provides scheme.secondary,
        LocalIsDark provides darkTheme,
        LocalCornerScale provides cornerScale,
        LocalDynamicColor provides (dynamicScheme != null),
        LocalTextPrimary provides if (darkTheme) DarkTextPrimary else TextPrimary,
        LocalTextSecondary provides if (darkTheme) DarkTextSecondary else TextSecondary,
        LocalTextTertiary provides if (darkTheme) DarkTextMuted else TextMuted,
    ) {
        MaterialTheme(
            colorScheme = scheme,
            shapes = AppShapes,
            typography = AppTypography,
            content = content
        )
    }
}

/**
 * Blends each channel toward white as c × 0.35 + 0.55 and forces full opacity. For example, pure
 * red (1, 0, 0) becomes (0.9, 0.55, 0.55). For in-range inputs the results stay between 0.55 and
 * 0.9, so coerceIn does not clip them.
 */
private fun Color.lightenForDark(): Color = Color(
    red = (red * 0.35f + 0.55f).coerceIn(0f, 1f),
    green = (green * 0.35f + 0.55f).coerceIn(0f, 1f),
    blue = (blue * 0.35f + 0.55f).coerceIn(0f, 1f),
    alpha = 1f,
)

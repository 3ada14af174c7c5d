/*
 * Lowercase aliases for the theme's values and composition locals, each bound to the capitalized
 * value of the same name.
 */
package com.melteno.sdupan.ui.theme

// 小写别名（页面按这些名字引用）；放在单独文件里，JVM getter 才不与大写名冲突
val textPrimary = TextPrimary
val textSecondary = TextSecondary
val textMuted = TextMuted
val success = Success
val warning = Warning
val danger = Danger
val pink = Pink
val purple = Purple
val blue = Blue
val gradientStops = GradientStops
val gradientBannerActivity = GradientBannerActivity
val gradientBannerPoints = GradientBannerPoints
val accentPresets = AccentPresets

val localAccent = LocalAccent
val localAccentSecondary = LocalAccentSecondary
val localIsDark = LocalIsDark

package com.melteno.sdupan.ui.theme

import androidx.compose.ui.graphics.Color

/** 主题色预设 */
data class AccentPreset(val name: String, val color: Color, val secondary: Color)

package com.melteno.sdupan.ui.screens

import androidx.compose.ui.graphics.vector.ImageVector

// ===== 菜单项定义 =====

internal data class MenuItem(
    val title: String,
    val icon: ImageVector,
    val route: String,
    val `public`: Boolean,
    val badge: String? = null
)

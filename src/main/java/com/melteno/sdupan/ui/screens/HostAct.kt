/*
 * Bundles a title, icon, tint color and click callback for one host action.
 */
package com.melteno.sdupan.ui.screens

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

internal data class HostAct(val title: String, val icon: ImageVector, val tint: Color, val onClick: () -> Unit)

/*
 * Bundles a title, icon and click callback for one quick action.
 */
package com.melteno.sdupan.ui.screens

import androidx.compose.ui.graphics.vector.ImageVector

internal data class QuickAct(val title: String, val icon: ImageVector, val onClick: () -> Unit)

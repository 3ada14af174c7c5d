/*
 * Shared ascending corner radii in dp; sm through xl feed AppShapes.
 */
package com.melteno.sdupan.ui.theme

import androidx.compose.ui.unit.dp

/** 圆角体系 */
object Radius {
    val xs  = 6.dp
    val sm  = 10.dp
    val md  = 14.dp
    val lg  = 20.dp
    val xl  = 28.dp
    val pill = 999.dp
}

package com.melteno.sdupan.ui.components

import kotlin.math.abs

// True once the pager position is within 0.02 of the target page.
internal fun isAtTarget(p: Float?, target: Float): Boolean =
    p != null && abs(p - target) < 0.02f

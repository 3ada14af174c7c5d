package com.melteno.sdupan.ui.vm

/** 一条轻提示。 */
data class Toast(val msg: String, val success: Boolean = true)

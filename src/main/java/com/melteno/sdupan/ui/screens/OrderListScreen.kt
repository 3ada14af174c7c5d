package com.melteno.sdupan.ui.screens

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

/** 我的订单（独立页面）：订单标签页的内容加返回栏。 */
@Composable
fun OrderListScreen(navController: NavHostController) =
    PageShell("我的订单", navController) { OrderScreen(navController) }

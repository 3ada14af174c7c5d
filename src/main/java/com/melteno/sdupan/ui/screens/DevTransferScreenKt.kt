package com.melteno.sdupan.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.melteno.sdupan.ui.vm.DevTransferViewModel

/**
 * 开发者传递详情页
 */
@Composable
fun DevTransferDetailScreen(
    navController: NavHostController,
    id: Int,
    vm: DevTransferViewModel = viewModel()
) {
    val detailState by vm.detailState.collectAsState()
    val msgsState by vm.msgState.collectAsState()
    // Draft reply survives recomposition but is not reset when id changes.
    var reply by remember { mutableStateOf("") }

    // may be null while the detail is still loading
    val d = detailState.data

    // Keyed on id, so detail and messages load once per id and reload only when id changes, not on
    // every recomposition.
    LaunchedEffect(id) {
        vm.loadDetail(id)
        vm.loadMessages(id)
    }

    RequireApiKey(navController) {
        detailScreenContent(d, id, navController, detailState, vm, msgsState, reply)
    }
}

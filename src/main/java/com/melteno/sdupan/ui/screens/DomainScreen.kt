package com.melteno.sdupan.ui.screens

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.melteno.sdupan.data.model.DomainItem
import com.melteno.sdupan.data.model.DomainListData
import com.melteno.sdupan.ui.vm.DomainViewModel
import com.melteno.sdupan.ui.vm.UiState

@Composable
fun DomainScreen(navController: NavHostController, vm: DomainViewModel = viewModel()) {
    // These use remember, not rememberSaveable, so tab, keyword and open dialogs reset to defaults
    // after a configuration change.
    val tab = remember { mutableStateOf(0) }
    val keyword = remember { mutableStateOf("") }
    val addOpen = remember { mutableStateOf(false) }
    val confirmBuy = remember { mutableStateOf<DomainItem?>(null) }
    val confirmDel = remember { mutableStateOf<DomainItem?>(null) }
    // collectAsState recomposes the screen whenever the view model publishes a new UiState.
    val listState = vm.listState.collectAsState()
    val mineState = vm.mineState.collectAsState()

    // Keyed on Unit, so both lists load once when the screen enters composition, not again on
    // recomposition.
    LaunchedEffect(Unit) {
        vm.load()
        vm.loadMine()
    }

    val addFab: @Composable () -> Unit = { DomainFloatingContent(addOpen) }

    PageShell(title = "域名商城", navController = navController,
        subtitle = "好域名不等人 · 支持余额直接购买",
        floatingContent = addFab) {
        DomainScreenBody(tab, keyword, vm, listState, confirmBuy, mineState, confirmDel, this)
    }

    // Purchase confirmation
    val cb = confirmBuyItem(confirmBuy)
    // A non-null item is what shows the dialog. Setting it back to null closes it, so every exit
    // path clears it.
    if (cb != null) {
        // cb is read once per composition, so the dialog shows the item that was selected when it
        // opened.
        AlertDialog(
            onDismissRequest = { setConfirmBuy(confirmBuy, null) },
            confirmButton = { BuyConfirmButton(vm, cb, confirmBuy) },
            dismissButton = { BuyDismissButton(confirmBuy) },
            title = { Text("确认购买") },
            text = { BuyDialogText(cb) }
        )
    }

    // Delisting confirmation
    val cd = confirmDelItem(confirmDel)
    if (cd != null) {
        AlertDialog(
            onDismissRequest = { setConfirmDel(confirmDel, null) },
            confirmButton = { DeleteConfirmButton(vm, cd, confirmDel) },
            dismissButton = { DeleteDismissButton(confirmDel) },
            title = { Text("确认下架") },
            text = { DeleteDialogText(cd) }
        )
    }

    // Reading .value through this helper during composition still subscribes, so toggling addOpen
    // recomposes and shows or hides the dialog.
    if (isAddOpen(addOpen)) {
        AddDomainDialog(
            onDismiss = { setAddOpen(addOpen, false) },
            onConfirm = { d, price, desc -> onDomainAdded(vm, addOpen, d, price, desc) }
        )
    }
}

private fun tabValue(tabState: MutableState<Int>): Int = tabState.value

private fun setTab(tabState: MutableState<Int>, value: Int) {
    tabState.value = value
}

private fun keywordValue(keywordState: MutableState<String>): String = keywordState.value

private fun setKeyword(keywordState: MutableState<String>, value: String) {
    keywordState.value = value
}

private fun isAddOpen(addOpenState: MutableState<Boolean>): Boolean = addOpenState.value

private fun setAddOpen(addOpenState: MutableState<Boolean>, value: Boolean) {
    addOpenState.value = value
}

private fun confirmBuyItem(confirmBuyState: MutableState<DomainItem?>): DomainItem? = confirmBuyState.value

private fun setConfirmBuy(confirmBuyState: MutableState<DomainItem?>, item: DomainItem?) {
    confirmBuyState.value = item
}

private fun confirmDelItem(confirmDelState: MutableState<DomainItem?>): DomainItem? = confirmDelState.value

private fun setConfirmDel(confirmDelState: MutableState<DomainItem?>, item: DomainItem?) {
    confirmDelState.value = item
}

private fun listValue(listState: State<UiState<DomainListData>>): UiState<DomainListData> = listState.value

private fun mineValue(mineState: State<UiState<DomainListData>>): UiState<DomainListData> = mineState.value

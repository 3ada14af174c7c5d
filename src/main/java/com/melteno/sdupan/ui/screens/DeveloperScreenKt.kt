package com.melteno.sdupan.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.melteno.sdupan.data.model.DevKey
import com.melteno.sdupan.ui.theme.LocalAccent
import com.melteno.sdupan.ui.vm.MiscViewModel

@Composable
fun DeveloperScreen(navController: NavHostController, vm: MiscViewModel = viewModel()) {
    val state by vm.devState.collectAsState()
    val clipboard = LocalClipboardManager.current
    // A non-null key opens the delete dialog; every close path sets it back to null.
    var confirmDel by remember { mutableStateOf<DevKey?>(null) }
    var reveal by remember { mutableStateOf<Set<Int>>(emptySet()) }
    // Keyed on Unit, so this runs once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { vm.loadDeveloper() }

    PageShell(title = "开发者中心", navController = navController, subtitle = "手机 App 接口 · HMAC-SHA256 签名") {
        val data = state.data
        // The spinner shows only on the first load; a reload with data already present keeps the
        // list on screen.
        if (state.loading && data == null) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = LocalAccent.current)
            }
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxWidth(),
                contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 28.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Data can still be null here when not loading, so developerContent must handle an
                // empty result.
                developerContent(data, clipboard, navController, vm, reveal, { reveal = it }, { confirmDel = it }, this)
            }
        }
    }

    confirmDel?.let { cd ->
        AlertDialog(
            onDismissRequest = { confirmDel = null },
            confirmButton = confirmButton(vm, cd) { confirmDel = null },
            dismissButton = dismissButton { confirmDel = null },
            title = { Text("删除 Access Key") },
            text = dialogText(cd),
        )
    }
}

package com.melteno.sdupan.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.melteno.sdupan.data.model.DevSellableOrder
import com.melteno.sdupan.ui.theme.TextMuted
import com.melteno.sdupan.ui.vm.DevTransferViewModel

private fun DevTransferViewModel.buyAndPopBack(id: Int, navController: NavHostController) {
    // The screen pops only when `buy` invokes this callback.
    buy(id) { navController.popBackStack() }
}

private fun sendReplyAndClear(vm: DevTransferViewModel, id: Int, reply: MutableState<String>) {
    vm.sendMessage(id, reply.value)
    // The draft is cleared as soon as `sendMessage` returns, without waiting for any result.
    reply.value = ""
}

@Composable
private fun PublishDialog(vm: DevTransferViewModel, onClose: () -> Unit) {
    val mine by vm.myState.collectAsState()
    // Null means no host is chosen yet. This state and the two fields below live only while the
    // dialog is shown, so reopening it starts empty.
    val selectedId = remember { mutableStateOf<Int?>(null) }
    val price = remember { mutableStateOf("") }
    val contact = remember { mutableStateOf("") }
    // When the state has no data yet, the empty-list message is shown instead of the picker.
    val orders: List<DevSellableOrder> = mine.data?.sellableOrders ?: emptyList()

    AlertDialog(
        onDismissRequest = onClose,
        confirmButton = { PublishConfirmButton(vm, onClose, selectedId, price, contact) },
        dismissButton = { PublishDismissButton(onClose) },
        title = { Text("发布转让") },
        text = { PublishDialogContent(orders, selectedId, price, contact) }
    )
}

@Composable
private fun PublishDialogContent(
    orders: List<DevSellableOrder>,
    selectedId: MutableState<Int?>,
    price: MutableState<String>,
    contact: MutableState<String>
) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        if (orders.isEmpty()) {
            Text("暂无可转让的主机，请先在「我的」中查看。", color = TextMuted, fontSize = 13.sp)
        } else {
            Text("选择主机", color = TextMuted, fontSize = 12.sp)
            // The fixed height keeps the list bounded in the dialog; longer lists scroll inside
            // it.
            LazyColumn(
                Modifier.fillMaxWidth().height(140.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // Keys are built from the order id, so two orders with the same id would give
                // duplicate keys, which LazyColumn rejects at runtime.
                items(orders.size, key = { "po_" + orders[it].id }) { i ->
                    val o = orders[i]
                    val sel = selectedId.value == o.id
                    // The card and its radio button set the same id, so a tap anywhere on the row
                    // selects it.
                    GlassCard(Modifier.fillMaxWidth().clickable { selectedId.value = o.id }) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            RadioButton(selected = sel, onClick = { selectedId.value = o.id })
                            Spacer(Modifier.width(8.dp))
                            Text("#${o.id}  ${o.modelName ?: "主机"}", Modifier.weight(1f), fontSize = 14.sp)
                        }
                    }
                }
            }
            DevNumberInput(price.value, { price.value = it }, "转让价（元）")
            DevNumberInput(contact.value, { contact.value = it }, "联系方式（QQ / 微信，展示给买家）")
        }
    }
}

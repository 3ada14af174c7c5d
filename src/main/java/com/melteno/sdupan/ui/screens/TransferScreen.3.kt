package com.melteno.sdupan.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melteno.sdupan.core.Fmt
import com.melteno.sdupan.data.model.HostItem
import com.melteno.sdupan.data.model.TransferItem
import com.melteno.sdupan.ui.theme.TextMuted
import com.melteno.sdupan.ui.vm.TransferViewModel

/**
 * index must lie within items, or the lookup throws.
 */
private fun cancelItemAt(vm: TransferViewModel, items: List<TransferItem>, index: Int) {
    vm.cancel(items[index].id)
}

@Composable
private fun ConfirmBuyInfo(cb: TransferItem) {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text(
            "即将以 ${Fmt.money(cb.price)} 购买「${cb.productName.ifBlank { "主机" }}」",
            fontSize = 14.sp
        )
        Spacer(Modifier.height(6.dp))
        Text(
            "付款后主机所有权将过户到您的账户，原到期时间保持不变。",
            fontSize = 12.sp, color = TextMuted
        )
    }
}

@Composable
private fun BuyButton(
    vm: TransferViewModel,
    cb: TransferItem,
    confirmBuy: MutableState<TransferItem?>
) {
    // Keyed on vm and cb so the handler always buys the item shown. The purchase is requested
    // before confirmBuy is cleared, and cb was captured, so its id is still available.
    TextButton(onClick = remember(vm, cb) { { vm.buy(cb.id); setConfirmBuy(confirmBuy, null) } }) {
        Text("确认支付")
    }
}

@Composable
private fun CancelBuyButton(confirmBuy: MutableState<TransferItem?>) {
    // Without keys, the lambda keeps the first confirmBuy state it was given.
    TextButton(onClick = remember { { setConfirmBuy(confirmBuy, null) } }) { Text("取消") }
}

// ---- 挂单 ----

private fun publishItem(
    vm: TransferViewModel,
    publishOpen: MutableState<Boolean>,
    hostId: Int, price: Double, contact: String
) {
    // The dialog is not closed here. It closes only when vm.publish invokes this callback.
    vm.publish(hostId, price, contact) { setPublishOpen(publishOpen, false) }
}

@Composable
private fun PublishDialog(
    hosts: List<HostItem>,
    loading: Boolean,
    onDismiss: () -> Unit,
    onConfirm: (Int, Double, String) -> Unit
) {
    // These values live only while this dialog stays in composition.
    val selected = remember { mutableStateOf<HostItem?>(null) }
    val price = remember { mutableStateOf("") }
    val contact = remember { mutableStateOf("") }
    // Empty or unparseable input counts as 0.0, which fails the price > 0 check. For example,
    // "abc" gives 0.0 and "12.5" gives 12.5.
    val priceNumber = readPrice(price).toDoubleOrNull() ?: 0.0
    // Confirm is enabled only with a chosen host, a positive price and a non-blank contact.
    val valid = readSelectedHost(selected) != null && priceNumber > 0
        && readContact(contact).isNotBlank()

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            publishDialogConfirmButton(
                onConfirm = onConfirm,
                priceValue = priceNumber,
                valid = valid,
                selected = selected,
                contact = contact
            )
        },
        dismissButton = {
            publishDialogDismissButton(onDismiss = onDismiss)
        },
        title = { Text("挂单出售") },
        text = {
            publishDialogBody(
                loading = loading,
                hosts = hosts,
                selected = selected,
                price = price,
                contact = contact
            )
        }
    )
}

private fun readSelectedHost(selected: MutableState<HostItem?>): HostItem? = selected.value

private fun writeSelectedHost(selected: MutableState<HostItem?>, host: HostItem?) {
    selected.value = host
}

private fun readPrice(price: MutableState<String>): String = price.value

private fun writePrice(price: MutableState<String>, value: String) {
    price.value = value
}

private fun readContact(contact: MutableState<String>): String = contact.value

private fun writeContact(contact: MutableState<String>, value: String) {
    contact.value = value
}

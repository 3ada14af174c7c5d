package com.melteno.sdupan.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melteno.sdupan.core.Fmt
import com.melteno.sdupan.data.model.DomainItem
import com.melteno.sdupan.ui.theme.danger
import com.melteno.sdupan.ui.theme.textMuted
import com.melteno.sdupan.ui.vm.DomainViewModel

private fun loadDomains(vm: DomainViewModel, keyword: MutableState<String>) {
    vm.load(keywordValue(keyword))
}

@Composable
private fun DomainInfo(item: DomainItem) {
    Column {
        Text("域名：${item.domain}", fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(4.dp))
        Text("价格：${Fmt.money(item.price)}", color = danger, fontSize = 14.sp)
        Spacer(Modifier.height(6.dp))
        Text("购买成功后域名将过户至您的账户，请确保余额充足。", color = textMuted, fontSize = 12.sp)
    }
}

@Composable
private fun BuyButton(vm: DomainViewModel, item: DomainItem, confirmBuy: MutableState<DomainItem?>) {
    // Keyed on vm and item so a click always acts on the item currently shown, not one captured in
    // an earlier composition.
    val onClick = remember(vm, item) { { buyDomain(vm, item, confirmBuy) } }
    TextButton(
        onClick = onClick,
        content = { Text("确定购买") },
    )
}

private fun buyDomain(vm: DomainViewModel, item: DomainItem, confirmBuy: MutableState<DomainItem?>) {
    // Clearing the state right after the request closes the dialog without waiting for the
    // purchase result, unlike adding, which closes only from its callback.
    vm.buy(item.id)
    setConfirmBuy(confirmBuy, null)
}

@Composable
private fun CancelBuyButton(confirmBuy: MutableState<DomainItem?>) {
    // Unkeyed, so the lambda keeps the first confirmBuy it saw; callers must pass the same state
    // object on every recomposition.
    val onClick = remember { { setConfirmBuy(confirmBuy, null) } }
    TextButton(
        onClick = onClick,
        content = { Text("取消") },
    )
}

@Composable
private fun DeleteConfirmText(item: DomainItem) {
    Text("确定下架「${item.domain}」吗？下架后将从域名商城移除。", fontSize = 14.sp)
}

@Composable
private fun DeleteButton(vm: DomainViewModel, item: DomainItem, confirmDel: MutableState<DomainItem?>) {
    val onClick = remember(vm, item) { { deleteDomain(vm, item, confirmDel) } }
    TextButton(
        onClick = onClick,
        content = { Text("确定下架", color = danger) },
    )
}

private fun deleteDomain(vm: DomainViewModel, item: DomainItem, confirmDel: MutableState<DomainItem?>) {
    // The dialog closes as soon as the removal is requested, whatever its outcome.
    vm.del(item.id)
    setConfirmDel(confirmDel, null)
}

@Composable
private fun CancelDeleteButton(confirmDel: MutableState<DomainItem?>) {
    // Unkeyed like the buy cancel, so it relies on confirmDel staying the same state object.
    val onClick = remember { { setConfirmDel(confirmDel, null) } }
    TextButton(
        onClick = onClick,
        content = { Text("取消") },
    )
}

// Closes the add dialog once the view model reports the domain was added.
private fun addDomain(vm: DomainViewModel, addOpen: MutableState<Boolean>, d: String, price: Double, desc: String) {
    vm.add(d, price, desc) { setAddOpen(addOpen, false) }
}

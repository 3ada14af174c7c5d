/*
 * Shows the promotion centre: a summary card with commission figures and the invite link, a fixed
 * how-it-works card, and the list of invited users, all read from the view model's two state
 * flows. The screen calls vm.load once on entry, then redraws as infoState and listState change. A
 * local flag opens a withdrawal dialog, and the typed amount and account go to vm.withdraw on
 * submit. InviteeRow draws one invited user for each list entry.
 */
package com.melteno.sdupan.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.melteno.sdupan.core.Fmt
import com.melteno.sdupan.data.model.UserInfo
import com.melteno.sdupan.ui.components.GlassCard
import com.melteno.sdupan.ui.components.GradientButton
import com.melteno.sdupan.ui.components.MetricItem
import com.melteno.sdupan.ui.components.OutlineButton
import com.melteno.sdupan.ui.components.SectionHeader
import com.melteno.sdupan.ui.components.titleColor
import com.melteno.sdupan.ui.theme.LocalAccent
import com.melteno.sdupan.ui.theme.TextMuted
import com.melteno.sdupan.ui.vm.AffViewModel

/** 推广中心：佣金信息、专属链接、邀请记录与提现。 */
@Composable
fun AffScreen(navController: NavHostController, vm: AffViewModel = viewModel()) {
    val ctx = LocalContext.current
    // Both flows are collected as Compose state, so each new value from the view model recomposes
    // the parts that read it.
    val infoState by vm.infoState.collectAsState()
    val listState by vm.listState.collectAsState()
    // Remembered across recompositions; the withdrawal dialog below exists only while this is
    // true.
    var withdrawOpen by remember { mutableStateOf(false) }
    // Keyed on Unit, so the load runs once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { vm.load() }

    PageShell(title = "推广中心", navController = navController, subtitle = "邀请好友注册，充值即得佣金") {
        // info stays null until data arrives, so each figure below is formatted from null until
        // then.
        val info = infoState.data
        LazyColumn(
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 28.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            item {
                GlassCard(Modifier.fillMaxWidth(), padding = 18.dp) {
                    Row {
                        // Three equal weights split the row into thirds, one per figure.
                        MetricItem("可提现佣金", Fmt.money(info?.affMoney), Modifier.weight(1f))
                        MetricItem("已提现", Fmt.money(info?.affWithdrawal), Modifier.weight(1f))
                        MetricItem("邀请人数", Fmt.num(info?.inviteCount), Modifier.weight(1f))
                    }
                    Spacer(Modifier.height(14.dp))
                    Text("专属推广链接", color = TextMuted, fontSize = 12.sp)
                    Spacer(Modifier.height(4.dp))
                    // ifBlank turns an empty or whitespace-only link into null, so the line shows
                    // "-" instead of blank space.
                    Text(info?.affUrl?.ifBlank { null } ?: "-", color = LocalAccent.current, fontSize = 13.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
                    Spacer(Modifier.height(14.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                        OutlineButton("复制链接", Modifier.weight(1f)) {
                            // The same blank check guards the copy: with no usable link, nothing
                            // is copied and no toast appears.
                            info?.affUrl?.ifBlank { null }?.let { copyToClipboard(ctx, "推广链接", it); toast(ctx, "推广链接已复制") }
                        }
                        GradientButton("申请提现", Modifier.weight(1f), height = 44.dp) { withdrawOpen = true }
                    }
                }
            }
            item(content = AffScreenSingletons.howItWorksItem)
            item { SectionHeader("邀请记录", trailing = "${listState.data?.total ?: 0} 人") }
            val list = listState.data?.list.orEmpty()
            // The spinner shows only while loading with no data yet, so during a later reload the
            // previous list stays on screen. An empty list, whether from loaded data or from
            // missing data after a failed load, shows the empty-invitees item instead.
            if (listState.loading && listState.data == null) item(content = AffScreenSingletons.loadingItem)
            else if (list.isEmpty()) item(content = AffScreenSingletons.emptyInviteesItem)
            else items(list.size) { InviteeRow(list[it]) }
        }
    }

    if (withdrawOpen) {
        // Declared inside the if block, so both fields leave composition when the dialog closes
        // and start empty each time it reopens.
        var amount by remember { mutableStateOf("") }
        var account by remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { withdrawOpen = false },
            title = AffScreenSingletons.withdrawTitle,
            text = {
                Column {
                    // The Decimal keyboard type only chooses the soft keyboard layout; the field
                    // still stores whatever text it receives.
                    OutlinedTextField(
                        value = amount, onValueChange = { amount = it }, singleLine = true,
                        placeholder = AffScreenSingletons.amountPlaceholder,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    )
                    Spacer(Modifier.height(10.dp))
                    OutlinedTextField(value = account, onValueChange = { account = it }, singleLine = true, placeholder = AffScreenSingletons.accountPlaceholder)
                }
            },
            confirmButton = {
                TextButton(onClick = { vm.withdraw(amount.toDoubleOrNull() ?: 0.0, account.trim()); withdrawOpen = false }) {
                    Text("提交", color = LocalAccent.current, fontWeight = FontWeight.SemiBold)
                }
            },
            dismissButton = { TextButton(onClick = { withdrawOpen = false }, content = AffScreenSingletons.cancelText) },
        )
    }
}

/**
 * The name falls back from nickname to username to "用户 #id". For example, with both names blank
 * and id 42 the title reads "用户 #42".
 */
@Composable
private fun InviteeRow(u: UserInfo) {
    GlassCard(Modifier.fillMaxWidth(), padding = 14.dp) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(u.nickname.ifBlank { u.username.ifBlank { "用户 #${u.id}" } }, color = titleColor(), fontSize = 14.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Spacer(Modifier.height(3.dp))
                // A blank registration time shows as "-", giving for example "UID 42 · -".
                Text("UID ${u.id} · ${u.regTime.ifBlank { "-" }}", color = TextMuted, fontSize = 11.sp)
            }
            Text("充值 ${Fmt.money(u.totalRecharge)}", color = LocalAccent.current, fontSize = 12.sp)
        }
    }
}

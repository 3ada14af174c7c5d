/*
 * Lets the user buy one cart item. It loads the product and balance for cartId, keeps the server
 * choice, host credentials and optional Docker add-on in local state, and passes them all to
 * vm.submit. On the success callback it opens the orders page and removes this form from the back
 * stack. The submit button is disabled while the view model reports a submission in progress.
 */
package com.melteno.sdupan.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Dns
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.melteno.sdupan.core.Fmt
import com.melteno.sdupan.ui.components.GlassCard
import com.melteno.sdupan.ui.components.GradientButton
import com.melteno.sdupan.ui.components.ListContainer
import com.melteno.sdupan.ui.components.ListRow
import com.melteno.sdupan.ui.components.RowDivider
import com.melteno.sdupan.ui.components.SectionLabel
import com.melteno.sdupan.ui.nav.Routes
import com.melteno.sdupan.ui.vm.BuyViewModel

/** 下单购买：选线路、填主机账号密码、可选 Docker，余额扣款后进入订单页。 */
@Composable
fun BuyScreen(navController: NavHostController, cartId: Int, vm: BuyViewModel = viewModel()) {
    val state by vm.state.collectAsState()
    val balance by vm.balance.collectAsState()
    val submitting by vm.submitting.collectAsState()
    // Starts at 0, so no row shows the check mark until one is tapped, unless a server has id 0.
    var serverId by remember { mutableIntStateOf(0) }
    var hostUser by remember { mutableStateOf("") }
    var hostPassword by remember { mutableStateOf("") }
    var docker by remember { mutableStateOf(false) }
    // Keyed on cartId, so both loads run again if this screen is shown for a different cart.
    LaunchedEffect(cartId) { vm.load(cartId); vm.loadBalance() }
    val d = state.data
    // A null balance shows as "-" in the subtitle.
    PageShell("购买产品", navController, subtitle = "账户余额 " + (balance?.let { Fmt.money(it) } ?: "-")) {
        if (d == null) {
            if (state.loading) PageLoading() else EmptyHint(state.error ?: "产品不存在")
            return@PageShell
        }
        LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            item {
                ListContainer {
                    ListRow(d.product.name, d.product.cycleText.ifBlank { null }, trailing = { Text(Fmt.money(d.product.money)) })
                }
            }
            item { SectionLabel("服务器线路") }
            item {
                ListContainer {
                    d.servers.forEachIndexed { i, s ->
                        if (i > 0) RowDivider()
                        ListRow(s.name, s.ip.ifBlank { null }, Icons.Filled.Dns,
                            trailing = { if (serverId == s.id) Icon(Icons.Filled.CheckCircle, "已选") },
                            onClick = { serverId = s.id })
                    }
                }
            }
            item { SectionLabel("主机账号") }
            item {
                GlassCard(Modifier.fillMaxWidth()) {
                    // Trimming on every edit removes a space as soon as it is typed at the end, so
                    // the account can hold no spaces entered that way. The password is kept
                    // exactly as typed.
                    OutlinedTextField(hostUser, { hostUser = it.trim() }, Modifier.fillMaxWidth(), label = { Text("主机账号") }, singleLine = true)
                    OutlinedTextField(hostPassword, { hostPassword = it }, Modifier.fillMaxWidth(), label = { Text("主机密码") },
                        singleLine = true, visualTransformation = PasswordVisualTransformation())
                }
            }
            // The Docker row and its switch appear only when the product enables Docker; otherwise
            // docker stays false for the submit.
            if (d.docker.enabled) item {
                ListContainer {
                    ListRow("开通 Docker", "另加 ${Fmt.money(d.docker.fee)}", trailing = { Switch(docker, { docker = it }) })
                }
            }
            item {
                GradientButton(if (submitting) "提交中…" else "立即下单", Modifier.fillMaxWidth(), enabled = !submitting) {
                    // The cycle comes from the loaded product, not from any choice made on this
                    // page.
                    vm.submit(cartId, serverId, d.product.cycle, hostUser, hostPassword, docker) {
                        // popUpTo with inclusive removes the buy route as well, so Back from the
                        // orders page skips this form.
                        navController.navigate(Routes.ORDERS) { popUpTo(Routes.BUY) { inclusive = true } }
                    }
                }
            }
        }
    }
}

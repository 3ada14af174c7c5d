/*
 * Builds the points shop screen: a balance banner, two tab pills, and a body that shows either the
 * exchangeable products from vm.shopState or the points history from vm.logState. Both lists are
 * requested once when the screen enters composition. Tapping a product's exchange button stores
 * that product in pending, which opens a confirmation dialog, and confirming passes the product id
 * to vm.exchange. Product rows take their icon, tint and fallback description from the product
 * type string through three matching lookup helpers. The "卡密兑换" action navigates to the "cdkey"
 * route and the "赚积分" button navigates to "activity".
 */
package com.melteno.sdupan.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ConfirmationNumber
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.MonetizationOn
import androidx.compose.material.icons.filled.Redeem
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.melteno.sdupan.core.Fmt
import com.melteno.sdupan.data.model.PointsLogItem
import com.melteno.sdupan.data.model.PointsProduct
import com.melteno.sdupan.ui.components.EmptyState
import com.melteno.sdupan.ui.components.GlassCard
import com.melteno.sdupan.ui.components.SectionHeader
import com.melteno.sdupan.ui.components.titleColor
import com.melteno.sdupan.ui.theme.Radius
import com.melteno.sdupan.ui.theme.blue
import com.melteno.sdupan.ui.theme.danger
import com.melteno.sdupan.ui.theme.gradientBannerPoints
import com.melteno.sdupan.ui.theme.localAccent
import com.melteno.sdupan.ui.theme.pink
import com.melteno.sdupan.ui.theme.purple
import com.melteno.sdupan.ui.theme.success
import com.melteno.sdupan.ui.theme.textMuted
import com.melteno.sdupan.ui.theme.warning
import com.melteno.sdupan.ui.vm.PointsViewModel

/** 积分商城 （商品兑换 / 积分明细）。 */
@Composable
fun PointsScreen(navController: NavHostController, vm: PointsViewModel = viewModel()) {
    // Only 0 and 1 are ever assigned. The body treats 0 as the product tab and any other value as
    // the history tab. Because this uses remember rather than rememberSaveable, the selected tab
    // resets to 0 after a configuration change.
    var tab by remember { mutableStateOf(0) } // 0 商品 / 1 明细
    val shopState by vm.shopState.collectAsState()
    val logState by vm.logState.collectAsState()
    // A non-null product here makes the confirmation dialog at the end of this function appear.
    // Every dialog path sets it back to null.
    var pending by remember { mutableStateOf<PointsProduct?>(null) }

    // The Unit key makes this run once per entry into composition, not on each recomposition.
    // Leaving the screen and coming back triggers both loads again.
    LaunchedEffect(Unit) {
        vm.loadShop()
        vm.loadLog()
    }

    PageShell(
        title = "积分商城",
        navController = navController,
        subtitle = "每日签到、参与活动均可获得积分",
        actions = {
            Box(
                Modifier.clip(RoundedCornerShape(Radius.pill)).clickable { navController.navigate("cdkey") }
                    .padding(horizontal = 10.dp, vertical = 6.dp)
            ) { Text("卡密兑换", fontSize = 12.sp, color = localAccent.current) }
        },
    ) {
        Column(Modifier.fillMaxSize()) {
            // 积分余额 banner
            Box(
                Modifier.fillMaxWidth().padding(horizontal = 16.dp)
                    .clip(RoundedCornerShape(Radius.xl)).background(Brush.horizontalGradient(gradientBannerPoints))
                    .padding(horizontal = 20.dp, vertical = 18.dp)
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(Modifier.size(46.dp).background(Color.White.copy(0.22f), CircleShape), contentAlignment = Alignment.Center) {
                        Icon(Icons.Filled.Star, null, Modifier.size(24.dp), tint = Color.White)
                    }
                    Spacer(Modifier.width(14.dp))
                    Column(Modifier.weight(1f)) {
                        Text("我的积分", fontSize = 12.sp, color = Color.White.copy(0.85f))
                        Spacer(Modifier.height(2.dp))
                        // This falls back to 0 until shop data arrives. The same fallback is
                        // passed to each product row, so until then any product with a positive
                        // price shows "积分不足".
                        Text(Fmt.num(shopState.data?.points ?: 0), fontSize = 28.sp, fontWeight = FontWeight.ExtraBold, color = Color.White)
                    }
                    Box(
                        Modifier.clip(RoundedCornerShape(Radius.pill)).background(Color.White.copy(0.22f))
                            .clickable { navController.navigate("activity") }
                            .padding(horizontal = 14.dp, vertical = 7.dp)
                    ) { Text("赚积分", fontSize = 12.sp, color = Color.White, fontWeight = FontWeight.SemiBold) }
                }
            }
            Spacer(Modifier.height(14.dp))
            Row(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                TabPill("兑换商城", tab == 0, Modifier.weight(1f)) { tab = 0 }
                TabPill("积分明细", tab == 1, Modifier.weight(1f)) { tab = 1 }
            }
            Spacer(Modifier.height(12.dp))
            // weight(1f) gives the tab body whatever height is left below the banner and tabs.
            // This keeps each LazyColumn scrolling inside that space instead of extending the
            // Column.
            Box(Modifier.fillMaxWidth().weight(1f)) {
                if (tab == 0) {
                    val products = shopState.data?.products ?: emptyList()
                    // The spinner shows only on the first load, while no data exists yet. A reload
                    // that already has data keeps showing the previous list. When there is no data
                    // and no load is running, the products list is empty and the empty state
                    // shows.
                    if (shopState.loading && shopState.data == null) Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = localAccent.current) }
                    else if (products.isEmpty()) EmptyState("暂无可兑换商品")
                    else LazyColumn(
                        Modifier.fillMaxWidth(), contentPadding = PaddingValues(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 28.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        item { SectionHeader("可兑换商品", trailing = "${products.size} 件") }
                        // Each callback captures products[i] from the current composition, so
                        // pending gets the exact product object whose row was tapped.
                        items(products.size) { i ->
                            PointsProductRow(products[i], shopState.data?.points ?: 0, onExchange = { pending = products[i] })
                        }
                    }
                } else {
                    val logs = logState.data?.list ?: emptyList()
                    // The history tab orders these checks differently from the product tab. The
                    // empty state appears only once loading has stopped. During the first load,
                    // the list renders with the spinner item below as its only content.
                    if (logs.isEmpty() && !logState.loading) EmptyState("暂无积分明细", icon = Icons.Filled.History)
                    else LazyColumn(
                        Modifier.fillMaxWidth(), contentPadding = PaddingValues(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 28.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        // The spinner is the first list item, not a full-screen overlay. When
                        // reloading with existing data, the old entries stay visible and no
                        // spinner is shown.
                        if (logState.loading && logState.data == null) item {
                            Box(Modifier.fillMaxWidth().padding(vertical = 24.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
                        }
                        items(logs.size) { i -> PointsLogRow(logs[i]) }
                    }
                }
            }
        }
    }

    // The dialog sits outside PageShell, so it overlays the whole screen. Dismissing it by tapping
    // outside, or pressing cancel, clears pending without calling exchange.
    pending?.let { p ->
        AlertDialog(
            onDismissRequest = { pending = null },
            title = { Text("确认兑换") },
            text = {
                Column {
                    Text("确定使用 ${p.points} 积分兑换「${p.name}」吗？", fontSize = 14.sp)
                    Spacer(Modifier.height(6.dp))
                    Text("兑换后将立即发放至您的账户，积分不予退还。", fontSize = 12.sp, color = textMuted)
                }
            },
            confirmButton = { TextButton(onClick = { vm.exchange(p.id); pending = null }) { Text("兑换") } },
            dismissButton = { TextButton(onClick = { pending = null }) { Text("取消") } },
        )
    }
}

@Composable
private fun TabPill(text: String, active: Boolean, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // The active pill uses the solid accent with white semibold text. The inactive pill uses the
    // accent at 10% alpha with accent-coloured text.
    Box(
        modifier.clip(RoundedCornerShape(Radius.pill))
            .background(if (active) localAccent.current else localAccent.current.copy(0.1f))
            .clickable { onClick() }.padding(vertical = 9.dp), contentAlignment = Alignment.Center,
    ) { Text(text, fontSize = 13.sp, color = if (active) Color.White else localAccent.current, fontWeight = if (active) FontWeight.SemiBold else FontWeight.Normal) }
}

@Composable
private fun PointsProductRow(product: PointsProduct, myPoints: Int, onExchange: () -> Unit) {
    val tint = productTint(product.type)
    // The comparison is inclusive: with 100 points, a product costing 100 counts as affordable.
    val enough = myPoints >= product.points
    // Only a stock of exactly 0 counts as sold out. A negative stock neither blocks the exchange
    // nor shows a remaining count, because the remaining count only appears when stock is at least
    // 0.
    val soldOut = product.stock == 0
    GlassCard(Modifier.fillMaxWidth(), padding = 14.dp) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.size(44.dp).background(tint.copy(0.14f), RoundedCornerShape(Radius.sm)), contentAlignment = Alignment.Center) {
                Icon(productIcon(product.type), null, Modifier.size(22.dp), tint = tint)
            }
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(product.name.ifBlank { "积分商品" }, fontSize = 14.sp, color = titleColor(), fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Spacer(Modifier.height(3.dp))
                Text(product.description.ifBlank { productTypeText(product.type) }, fontSize = 11.sp, color = textMuted, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Spacer(Modifier.height(5.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("${product.points} 积分", fontSize = 13.sp, color = warning, fontWeight = FontWeight.Bold)
                    if (product.stock >= 0) { Spacer(Modifier.width(8.dp)); Text("剩余 ${product.stock}", fontSize = 10.sp, color = textMuted) }
                }
            }
            Spacer(Modifier.width(8.dp))
            // This flag controls both the button colour and clickable(enabled = …). The grey
            // button ignores taps, so onExchange only fires for affordable products that are in
            // stock.
            val canBuy = enough && !soldOut
            Box(
                Modifier.clip(RoundedCornerShape(Radius.pill))
                    .background(if (canBuy) localAccent.current else Color(0xFFCFCADC))
                    .clickable(enabled = canBuy) { onExchange() }.padding(horizontal = 14.dp, vertical = 7.dp),
            ) { Text(if (soldOut) "已兑完" else if (enough) "兑换" else "积分不足", fontSize = 12.sp, color = Color.White, fontWeight = FontWeight.Medium) }
        }
    }
}

@Composable
private fun PointsLogRow(item: PointsLogItem) {
    // Zero counts as a gain, so a 0-point entry is drawn in the success colour with a plus icon
    // and "+0".
    val gain = item.points >= 0
    val tint = if (gain) success else danger
    GlassCard(Modifier.fillMaxWidth(), padding = 14.dp) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.size(36.dp).background(tint.copy(0.13f), CircleShape), contentAlignment = Alignment.Center) {
                Icon(if (gain) Icons.Filled.Add else Icons.Filled.Remove, null, Modifier.size(18.dp), tint = tint)
            }
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                // If content is blank, the fallback text depends only on the sign of points.
                Text(item.content.ifBlank { if (gain) "积分收入" else "积分支出" }, fontSize = 13.sp, color = titleColor(), fontWeight = FontWeight.Medium, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Spacer(Modifier.height(2.dp))
                Text(item.time.ifBlank { "-" }, fontSize = 11.sp, color = textMuted)
            }
            // Negative values already include their minus sign when converted to a string, so only
            // non-negative values get an explicit "+".
            Text(if (gain) "+${item.points}" else "${item.points}", fontSize = 15.sp, color = tint, fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * The match is an exact, case-sensitive string comparison. Any other type, including an empty
 * string, gets the Redeem icon.
 */
private fun productIcon(type: String) = when (type) {
    "balance" -> Icons.Filled.MonetizationOn
    "vip" -> Icons.Filled.Star
    "cdkey" -> Icons.Filled.ConfirmationNumber
    else -> Icons.Filled.Redeem
}

/**
 * This uses the same three type keys as productIcon and productTypeText. A new product type has to
 * be added to all three helpers, or it falls back to the pink tint.
 */
private fun productTint(type: String): Color = when (type) {
    "balance" -> warning
    "vip" -> purple
    "cdkey" -> blue
    else -> pink
}

/**
 * This text is shown only when a product's description is blank.
 */
private fun productTypeText(type: String) = when (type) {
    "balance" -> "兑换账户余额"
    "vip" -> "会员权益"
    "cdkey" -> "随机卡密"
    else -> "积分好礼"
}

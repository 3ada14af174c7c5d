/*
 * Builds the account tab: a profile header, an asset summary, four grouped navigation menus and,
 * when logged in, a logout row, all inside a pull-to-refresh list. The user shown is the first
 * non-null of the user state, the console state's user, or a UserInfo built from SessionStore
 * fields. The login state flow drives an effect that either force-refreshes or resets the view
 * model. Menu taps open the login route for non-public entries while logged out. Logout only runs
 * after the confirmation dialog is accepted.
 */
package com.melteno.sdupan.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.HelpOutline
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.automirrored.filled.ReceiptLong
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Code
import androidx.compose.material.icons.filled.ColorLens
import androidx.compose.material.icons.filled.Dns
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.Extension
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import coil.compose.AsyncImage
import com.melteno.sdupan.core.Fmt
import com.melteno.sdupan.data.model.UserInfo
import com.melteno.sdupan.session.RefreshBus
import com.melteno.sdupan.session.SessionStore
import com.melteno.sdupan.ui.components.ListContainer
import com.melteno.sdupan.ui.components.RefreshBox
import com.melteno.sdupan.ui.components.RowDivider
import com.melteno.sdupan.ui.nav.Routes
import com.melteno.sdupan.ui.theme.danger
import com.melteno.sdupan.ui.theme.warning
import com.melteno.sdupan.ui.vm.AuthViewModel
import com.melteno.sdupan.ui.vm.UserViewModel
import com.melteno.sdupan.ui.vm.sharedAuthViewModel
import com.melteno.sdupan.ui.vm.sharedUserViewModel

/** "我的"中心：个人头像 / 资产 / 功能菜单。 */
@Composable
fun MineScreen(
    navController: NavHostController,
    vm: UserViewModel = sharedUserViewModel(),
    authVm: AuthViewModel = sharedAuthViewModel(),
) {
    // Both states carry a loading flag and optional data; the loading flags together drive the
    // refresh indicator below.
    val user by vm.userState.collectAsState()
    val console by vm.consoleState.collectAsState()
    // Seeding with SessionStore.isLoggedIn() makes the first frame match the stored session before
    // the flow emits anything.
    val loggedIn by SessionStore.isLoggedInFlow().collectAsState(SessionStore.isLoggedIn())
    // Observed so global refresh ticks recompose this screen.
    val refreshTick by RefreshBus.tick.collectAsState()
    // Keyed on loggedIn, so this fallback is rebuilt only when login state flips; changes to other
    // SessionStore fields while it stays the same do not show here.
    val sessionUser = remember(loggedIn) {
        // Without a credential there is no fallback, so the header falls back to its logged-out
        // texts if no fetched data exists either.
        if (!SessionStore.hasCredential()) {
            null
        } else {
            UserInfo(
                id = SessionStore.userId,
                username = SessionStore.username,
                nickname = SessionStore.nickname,
                avatar = SessionStore.avatar,
            )
        }
    }
    // Precedence example: before the user fetch returns but after the console fetch does, the
    // console's user is shown; with neither, the session snapshot is used, whose fields other than
    // the four passed take UserInfo's defaults.
    val u = user.data ?: console.data?.user ?: sessionUser

    // Dialog visibility lives only in this composition; the logout row sets it and both dialog
    // buttons and dismissal clear it.
    var showLogout by remember { mutableStateOf(false) }

    // Runs on first composition and again on every change of loggedIn: logging in forces a full
    // reload, logging out calls reset on the view model.
    LaunchedEffect(loggedIn) {
        if (loggedIn) vm.refreshAll(force = true) else vm.reset()
    }

    // The indicator spins while either load is in progress; pulling while logged out does nothing
    // because the callback checks loggedIn.
    RefreshBox(user.loading || console.loading, { if (loggedIn) vm.refreshAll(force = true) }, Modifier
        .fillMaxSize()
        .background(MaterialTheme.colorScheme.background)) {
        // statusBarsPadding keeps the first item below the status bar, and the bottom padding
        // comes from bottomInset.
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding(),
            contentPadding = PaddingValues(start = 16.dp, top = 8.dp, end = 16.dp, bottom = bottomInset),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            item { ProfileHeader(u) }

            // runningHosts is 0 until console data exists, so the third metric reads "0" rather
            // than staying empty.
            item { AssetCard(u, console.data?.runningHosts ?: 0) }

            // Each MenuItem's public flag decides whether a logged-out tap goes to its route or to
            // login.
            item {
                MenuGroup(navController, loggedIn, listOf(
                    MenuItem("我的主机", Icons.Filled.Dns, "host_list", public = false),
                    MenuItem("我的订单", Icons.AutoMirrored.Filled.ReceiptLong, "orders", public = false),
                    MenuItem("每日签到", Icons.Filled.CheckCircle, "points", public = false),
                    MenuItem("在线客服", Icons.AutoMirrored.Filled.HelpOutline, "help", public = true),
                ))
            }
            // "积分商城" uses the same "points" route as "每日签到" in the group above, so both open the
            // same screen.
            item {
                MenuGroup(navController, loggedIn, listOf(
                    MenuItem("商品中心", Icons.Filled.ShoppingCart, "products", public = true),
                    MenuItem("第三方挂载", Icons.Filled.Extension, "dev_hub", public = true),
                    MenuItem("推广分佣", Icons.Filled.Share, "aff", public = false, badge = "立赚"),
                    MenuItem("积分商城", Icons.Filled.CardGiftcard, "points", public = false),
                    MenuItem("购买记录", Icons.AutoMirrored.Filled.ReceiptLong, "recharge_record", public = false),
                    MenuItem("个人中心", Icons.Filled.Person, "account", public = false),
                ))
            }
            // The ranking entry passes its route by name, built through Routes.ranking("points")
            // instead of a literal.
            item {
                MenuGroup(navController, loggedIn, listOf(
                    MenuItem("转让市场", Icons.Filled.SwapHoriz, "transfer", public = false),
                    MenuItem("域名商城", Icons.Filled.Language, "domain", public = true),
                    MenuItem("消费记录", Icons.Filled.AccountBalanceWallet, "consume_record", public = false),
                    MenuItem("排行榜", Icons.Filled.EmojiEvents, route = Routes.ranking("points"), public = true),
                ))
            }
            // "帮助中心" shares the "help" route with "在线客服" in the first group.
            item {
                MenuGroup(navController, loggedIn, listOf(
                    MenuItem("提交工单", Icons.AutoMirrored.Filled.HelpOutline, "ticket", public = false),
                    MenuItem("开发者中心", Icons.Filled.Code, "developer", public = false),
                    MenuItem("个性化主题", Icons.Filled.ColorLens, "theme_setting", public = true),
                    MenuItem("帮助中心", Icons.AutoMirrored.Filled.HelpOutline, "help", public = true),
                ))
            }

            // The logout row is added only while logged in, so logged-out users see the menus
            // followed directly by the spacer.
            if (loggedIn) {
                item {
                    ListContainer {
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .clickable { showLogout = true }
                                .padding(vertical = 16.dp),
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Icon(Icons.AutoMirrored.Filled.Logout, null, Modifier.size(18.dp), tint = danger)
                            Spacer(Modifier.width(8.dp))
                            Text("退出登录", color = danger, fontWeight = FontWeight.Medium, style = MaterialTheme.typography.bodyLarge)
                        }
                    }
                }
            }

            // Trailing gap at the end of the list, added on top of the 12 dp item spacing.
            item { Spacer(Modifier.height(8.dp)) }
        }
    }

    // Confirm hides the dialog first, then calls logout with an empty callback; if logout changes
    // the session flow, the effect above then calls reset.
    if (showLogout) {
        AlertDialog(
            onDismissRequest = { showLogout = false },
            confirmButton = { TextButton({ showLogout = false; authVm.logout {} }) { Text("退出") } },
            dismissButton = { TextButton({ showLogout = false }) { Text("取消") } },
            title = { Text("退出登录") },
            text = { Text("确定要退出当前账号吗？") },
        )
    }
}

/**
 * Shows a circular avatar or placeholder icon, then a name line and a status line; a null user
 * yields the logged-out texts.
 */
@Composable
private fun ProfileHeader(u: UserInfo?) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // orEmpty turns both a null user and a null avatar into "", which routes to the
        // placeholder icon.
        val avatar = u?.avatar.orEmpty()
        Box(
            Modifier
                .size(60.dp)
                .clip(CircleShape)
                .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.10f))
                .border(2.dp, Color.White, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            // isNotBlank also treats a whitespace-only avatar value as missing.
            if (avatar.isNotBlank()) {
                AsyncImage(
                    model = avatar,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize().clip(CircleShape),
                    contentScale = ContentScale.Crop,
                )
            } else {
                Icon(Icons.Filled.Person, null, Modifier.size(32.dp), tint = MaterialTheme.colorScheme.primary)
            }
        }
        Spacer(Modifier.width(14.dp))
        Column(Modifier.weight(1f)) {
            // Nickname wins unless blank: nickname "" with username "alice" shows "alice"; a null
            // user shows "未登录".
            val name = u?.let { it.nickname.ifBlank { it.username } } ?: "未登录"
            Text(
                name,
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.titleLarge,
            )
            Spacer(Modifier.height(3.dp))
            Row(
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The verified tag appears only when realnameStatus is exactly 1; any other value
                // shows nothing before the UID text.
                if (u != null && u.realnameStatus == 1) {
                    Text(
                        "已实名",
                        modifier = Modifier
                            .clip(RoundedCornerShape(4.dp))
                            .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.12f))
                            .padding(horizontal = 5.dp, vertical = 1.dp),
                        color = MaterialTheme.colorScheme.primary,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                    Spacer(Modifier.width(6.dp))
                }
                // Logged-in example: id 42 renders "UID 42"; without a user the hint text asks the
                // user to log in.
                Text(
                    u?.let { "UID " + it.id } ?: "登录后管理账号与订单资产",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}

/**
 * Three metrics share the row equally through weight(1f) each, so their widths do not depend on
 * value length.
 */
@Composable
private fun AssetCard(u: UserInfo?, runningHosts: Int) {
    ListContainer {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(vertical = 18.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Missing values fall back to 0.0 and 0 before formatting, so a null user still shows
            // formatted zeros.
            AssetMetric("账户余额", Fmt.money(u?.balance ?: 0.0), MaterialTheme.colorScheme.primary, Modifier.weight(1f))
            AssetMetric("我的积分", Fmt.num(u?.points ?: 0), warning, Modifier.weight(1f))
            AssetMetric("运行主机", runningHosts.toString(), MaterialTheme.colorScheme.primary, Modifier.weight(1f))
        }
    }
}

/**
 * Value is stacked above its label and centred; long values are cut to one line with an ellipsis
 * rather than wrapping.
 */
@Composable
private fun AssetMetric(label: String, value: String, tint: Color, modifier: Modifier = Modifier) {
    Column(modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(
            value,
            color = tint,
            fontSize = 17.sp,
            fontWeight = FontWeight.Bold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        Spacer(Modifier.height(3.dp))
        Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp)
    }
}

/**
 * Renders each item as a clickable row inside one container, with dividers between rows.
 */
@Composable
private fun MenuGroup(navController: NavHostController, loggedIn: Boolean, items: List<MenuItem>) {
    ListContainer {
        items.forEachIndexed { index, item ->
            Row(
                Modifier
                    .fillMaxWidth()
                    .clickable {
                        // Only non-public items are gated: tapping "我的订单" while logged out
                        // navigates to "login", while a public item like "商品中心" opens its own
                        // route.
                        if (!loggedIn && !item.public) {
                            navController.navigate("login")
                        } else {
                            navController.navigate(item.route)
                        }
                    }
                    .padding(horizontal = 16.dp, vertical = 15.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(item.icon, null, Modifier.size(22.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
                Spacer(Modifier.width(16.dp))
                Text(
                    item.title,
                    modifier = Modifier.weight(1f),
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.bodyLarge,
                )
                // A badge pill, such as "立赚" on the commission entry, is drawn only when the item
                // has a non-null badge, just before the chevron.
                item.badge?.let {
                    Box(
                        Modifier
                            .clip(RoundedCornerShape(6.dp))
                            .background(Color(0xFFFF6A2B))
                            .padding(horizontal = 8.dp, vertical = 2.dp),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        Text(it, color = Color.White, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                    }
                    Spacer(Modifier.width(6.dp))
                }
                Text("›", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 18.sp)
            }
            // Comparing with lastIndex puts a divider between rows but never after the final one;
            // a one-item group gets none.
            if (index != items.lastIndex) RowDivider(54)
        }
    }
}

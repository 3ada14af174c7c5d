/*
 * Builds the sign-in and sign-up screens in Compose: a login page with a password tab and a
 * key/secret tab, a register page, and shared helpers for tab labels and text fields. Each screen
 * keeps its input in remembered local state and passes it to an AuthViewModel call when the button
 * is pressed. The view model's loginState and registerState flows drive the busy button text,
 * button enablement and the error banner. SessionStore supplies prefill values and receives the
 * trimmed account and QQ inside the blocks handed to login and register. After login, an effect
 * watches the session's logged-in flow and, once loading ends, refreshes user data and leaves the
 * page.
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Badge
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.melteno.sdupan.session.SessionStore
import com.melteno.sdupan.ui.components.GlassCard
import com.melteno.sdupan.ui.components.GradientButton
import com.melteno.sdupan.ui.theme.LocalAccent
import com.melteno.sdupan.ui.theme.LocalIsDark
import com.melteno.sdupan.ui.theme.danger
import com.melteno.sdupan.ui.theme.gradientStops
import com.melteno.sdupan.ui.theme.textMuted
import com.melteno.sdupan.ui.theme.textPrimary
import com.melteno.sdupan.ui.theme.textSecondary
import com.melteno.sdupan.ui.vm.AuthViewModel
import com.melteno.sdupan.ui.vm.UserViewModel
import com.melteno.sdupan.ui.vm.sharedAuthViewModel
import com.melteno.sdupan.ui.vm.sharedUserViewModel

/**
 * Padding for LoginScreen's list, which is not wrapped in PageShell. The bottom inset is twice the
 * other sides, giving the trailing "back to home" entry extra room.
 */
private val PagelessContentPadding = PaddingValues(start = 20.dp, end = 20.dp, top = 20.dp, bottom = 40.dp)

// ===== Login =====
@Composable
fun LoginScreen(navController: NavHostController, vm: AuthViewModel = sharedAuthViewModel()) {
    // 上次登录账号与凭证从 SessionStore 预填；本机记住的 QQ 号用于填入提示。
    var account by remember { mutableStateOf(SessionStore.lastAccount) }
    // The password always starts empty. Only the account and the key/secret pair are seeded from
    // SessionStore.
    var password by remember { mutableStateOf("") }
    // Only 0 and 1 are ever assigned, and the form below uses if/else, so any value other than 0
    // shows the credential form.
    var tab by remember { mutableIntStateOf(0) } // 0 = 密码登录, 1 = 凭证登录
    // The key and secret are seeded from the stored pair, so a device that already holds one sees
    // it filled in. Edits stay local until loginWithCredentials is called.
    var keyInput by remember { mutableStateOf(SessionStore.apiKey) }
    var secretInput by remember { mutableStateOf(SessionStore.apiSecret) }
    // This is a snapshot of the login flow. Its loading flag switches both buttons' text and
    // enablement, and its error fills the banner.
    val state by vm.loginState.collectAsState()
    // This is remembered with no key, so it is read once per entry into the composition. A write
    // to lastQq from the login block below does not update the hint row until the screen is
    // recreated.
    val savedQq = remember { SessionStore.lastQq }
    // This second view model is used only to run refreshAll after a successful login.
    val userVm: UserViewModel = sharedUserViewModel()
    // initial = false makes the first frame treat the session as logged out until the flow emits.
    // Because of this, the effect below cannot fire before the real value is known.
    val loggedIn by SessionStore.isLoggedInFlow().collectAsState(initial = false)

    // 登录状态变为已登录时（密码或凭证方式）：触发一次全量刷新；
    // 若登录页之下还有页面，则把登录页弹出返回上一页。
    // A key + secret login writes the pair before checking it, so nothing fires while it loads.
    LaunchedEffect(loggedIn, state.loading) {
        // The effect restarts whenever either key changes, but it acts only when both conditions
        // hold. For example, if loggedIn turns true while loading is still true, nothing happens;
        // when loading then drops to false, the effect re-runs and fires. If the screen opens
        // while the user is already logged in and idle, it fires at once.
        if (loggedIn && !state.loading) {
            userVm.refreshAll(true)
            // A null previous entry means login is the bottom of the back stack. In that case the
            // page stays put instead of popping to an empty stack.
            if (navController.previousBackStackEntry != null) navController.popBackStack()
        }
    }
    // 切 Tab 自动清错
    LaunchedEffect(tab) { if (vm.loginState.value.error != null) vm.clearLoginError() }

    // A single LazyColumn with three items (title, the form card, the back entry), spaced 14dp
    // apart.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PagelessContentPadding,
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item {
            Text("登录", color = textPrimary, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        }
        item {
            // The card holds, in order, the tab row, the optional error banner, the form for the
            // active tab, and the register and scan hints.
            GlassCard(modifier = Modifier.fillMaxWidth()) {
                // 登录方式 Tab（密码 / 凭证）
                Row(verticalAlignment = Alignment.Top, modifier = Modifier.fillMaxWidth()) {
                    // Each label takes half the row through weight(1f). Tapping one only sets tab,
                    // and the LaunchedEffect above then clears any stale error.
                    TabLabel("密码登录", tab == 0, modifier = Modifier.weight(1f)) { tab = 0 }
                    TabLabel("凭证登录", tab == 1, modifier = Modifier.weight(1f)) { tab = 1 }
                }
                Spacer(Modifier.height(14.dp))

                // Null and blank errors are both treated as "no error", so an empty message never
                // draws an empty red box.
                if (state.error != null && state.error!!.isNotBlank()) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(12.dp))
                            .background(danger.copy(alpha = 0.10f))
                            .padding(horizontal = 12.dp, vertical = 10.dp),
                    ) { Text(state.error!!, fontSize = 12.sp, color = danger, lineHeight = 17.sp) }
                    // This spacer sits inside the if, so the gap disappears together with the
                    // banner.
                    Spacer(Modifier.height(12.dp))
                }

                if (tab == 0) {
                    // ===== 密码登录表单 =====
                    AuthField(
                        value = account,
                        onChange = { account = it },
                        placeholder = "登录账号（注册时填的账号）",
                        icon = Icons.Filled.Person,
                    )
                    Spacer(Modifier.height(12.dp))
                    // The password is masked and uses the Done IME action because it is the last
                    // field of this form. The account field keeps the default Next action.
                    AuthField(
                        value = password,
                        onChange = { password = it },
                        placeholder = "登录密码",
                        icon = Icons.Filled.Lock,
                        isPassword = true,
                        imeAction = ImeAction.Done,
                    )
                    // 本机记录过 QQ 号时，提示用户点一下填入账号；为空则不显示这一行。
                    if (savedQq.isNotBlank()) {
                        Spacer(Modifier.height(8.dp))
                        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
                            // weight(1f) lets the hint text take the remaining width, so the "fill
                            // in" link stays at the row's right end.
                            Text("本机记录过 QQ：$savedQq", color = textMuted, fontSize = 11.sp, modifier = Modifier.weight(1f))
                            // A tap replaces the account text with the saved number and leaves the
                            // password untouched.
                            Text(
                                "填入账号",
                                color = LocalAccent.current,
                                fontSize = 11.sp,
                                fontWeight = FontWeight.Medium,
                                modifier = Modifier.clickable { account = savedQq },
                            )
                        }
                    }
                    Spacer(Modifier.height(10.dp))
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                        Text(
                            "账号＝注册时填写的登录账号（不是昵称、QQ 号或邮箱）。\n" +
                                "登录成功后本机自动获得一对签名凭证，长期有效，无需反复登录；若一直提示「账号或密码错误」，请先在官网网页端确认密码是否正确。",
                            color = textMuted,
                            fontSize = 11.sp,
                            lineHeight = 17.sp,
                            modifier = Modifier.weight(1f),
                        )
                    }
                    Spacer(Modifier.height(16.dp))
                    // While a request is loading the button is disabled and relabelled, so a
                    // second tap cannot start another login.
                    GradientButton(
                        text = if (state.loading) "登录中…" else "立即登录",
                        enabled = !state.loading,
                    ) {
                        // The raw, untrimmed account and password go to the view model. The
                        // trimmed form is used only for what this block stores.
                        vm.login(account, password) {
                            val trimmed = account.trim()
                            SessionStore.lastAccount = trimmed
                            // Only 5 to 11 digits count as a QQ number. For example, "12345678" is
                            // stored both as lastAccount and as lastQq, while "alice" or "1234" is
                            // stored only as lastAccount.
                            if (trimmed.matches(Regex("^\\d{5,11}$"))) SessionStore.lastQq = trimmed
                        }
                    }
                } else {
                    // ===== 凭证登录表单 =====
                    AuthField(
                        value = keyInput,
                        onChange = { keyInput = it },
                        placeholder = "凭证 Key（lk_ 开头）",
                        icon = Icons.Filled.Key,
                    )
                    Spacer(Modifier.height(12.dp))
                    // The secret is masked like a password and ends the form with the Done action.
                    AuthField(
                        value = secretInput,
                        onChange = { secretInput = it },
                        placeholder = "凭证 Secret（ls_ 开头）",
                        icon = Icons.Filled.Lock,
                        isPassword = true,
                        imeAction = ImeAction.Done,
                    )
                    Spacer(Modifier.height(10.dp))
                    Text(
                        "接口已启用 HMAC-SHA256 签名：Key 用来标识身份，Secret 只在本地参与签名计算、不会随请求发送，所以两个都要填。\n" +
                            "Secret 只在签发时显示一次，丢失请回后台作废重签。",
                        color = textMuted,
                        fontSize = 11.sp,
                        lineHeight = 16.sp,
                    )
                    Spacer(Modifier.height(16.dp))
                    // The block passed to loginWithCredentials is empty. Refreshing and leaving
                    // the page rely entirely on the loggedIn/loading effect above.
                    GradientButton(
                        text = if (state.loading) "校验中…" else "验证并登录",
                        enabled = !state.loading,
                    ) { vm.loginWithCredentials(keyInput, secretInput) { } }
                }
                Spacer(Modifier.height(14.dp))
                // The row is centred. Only the second text is clickable, and it opens the
                // "register" route.
                Row(horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
                    Text("还没有账号？", color = textSecondary, fontSize = 12.sp)
                    Text("立即注册", color = LocalAccent.current, fontSize = 12.sp, fontWeight = FontWeight.Medium,
                        modifier = Modifier.clickable { navController.navigate("register") })
                }
                Spacer(Modifier.height(10.dp))
                // This is static guidance text with no action attached.
                Text(
                    "已登录的设备想给网页官网 / 电脑端放行？回首页点右上角「扫一扫」即可。",
                    color = textMuted, fontSize = 11.sp, lineHeight = 16.sp,
                )
            }
        }
        // 返回首页入口，放在列表末尾
        item {
            // The whole row is the tap target, and it pops the current entry to return to the page
            // beneath.
            Box(modifier = Modifier.fillMaxWidth().clickable { navController.popBackStack() }, contentAlignment = Alignment.Center) {
                Text("返回首页", color = textMuted, fontSize = 12.sp, modifier = Modifier.padding(10.dp))
            }
        }
    }
}

// ===== Register =====
@Composable
fun RegisterScreen(navController: NavHostController, vm: AuthViewModel = sharedAuthViewModel()) {
    // All six fields start empty except QQ. They live only in this composition until the register
    // button passes them on.
    var name by remember { mutableStateOf("") }    // 昵称
    var user by remember { mutableStateOf("") }    // 登录用户名
    var password by remember { mutableStateOf("") }
    var repassword by remember { mutableStateOf("") }
    // QQ is prefilled from the number last recorded on this device, which may be empty.
    var qq by remember { mutableStateOf(SessionStore.lastQq) }
    var mail by remember { mutableStateOf("") }
    // Register has its own flow, separate from login, so loading and errors on one page do not
    // affect the other.
    val state by vm.registerState.collectAsState()

    // Unlike login, this page is wrapped in PageShell with a title and subtitle, and its list uses
    // a plain 16dp padding.
    PageShell(
        title = "注册账号",
        navController = navController,
        subtitle = "创建账号，开始你的云端之旅",
    ) {
        // The list has a single item; all fields sit in one card.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            item {
                GlassCard(modifier = Modifier.fillMaxWidth()) {
                    // 字段顺序：登录用户名 在最上（注册账号），其次是昵称
                    AuthField(user, { user = it }, "登录账号（登录用）", Icons.Filled.Person)
                    Spacer(Modifier.height(12.dp))
                    AuthField(name, { name = it }, "昵称", Icons.Filled.Badge)
                    Spacer(Modifier.height(12.dp))
                    AuthField(password, { password = it }, "登录密码（≥6位）", Icons.Filled.Lock, isPassword = true)
                    Spacer(Modifier.height(12.dp))
                    AuthField(repassword, { repassword = it }, "确认密码", Icons.Filled.Lock, isPassword = true)
                    Spacer(Modifier.height(12.dp))
                    // KeyboardType.Number only picks the soft keyboard layout. It does not filter
                    // the text, so non-digit characters can still reach qq.
                    AuthField(qq, { qq = it }, "QQ 号码（4-12 位数字）", Icons.Filled.PhoneAndroid, keyboardType = KeyboardType.Number)
                    Spacer(Modifier.height(12.dp))
                    // Email is optional, so it may be passed to register as an empty string.
                    AuthField(mail, { mail = it }, "联系邮箱（可选，推荐国内邮箱）", Icons.Filled.Email, keyboardType = KeyboardType.Email)
                    Spacer(Modifier.height(8.dp))
                    Text("注册即代表同意本站服务条款；仅支持国内邮箱（QQ/163/126 等）", color = textMuted, fontSize = 10.sp)
                    Spacer(Modifier.height(18.dp))
                    GradientButton(
                        text = if (state.loading) "注册中…" else "立即注册",
                        enabled = !state.loading,
                    ) {
                        // All six raw values go to the view model. This screen does no length,
                        // match or format checks itself.
                        vm.register(name, user, password, repassword, qq, mail) {
                            // 注册成功后自动把新账号写入上次登录/QQ，登录页一打开就直接预填
                            SessionStore.lastQq = qq.trim()
                            SessionStore.lastAccount = user.trim()
                            // popUpTo with inclusive removes the register entry, so pressing back
                            // from the new login page does not reopen the filled form. The new
                            // login page reads lastAccount when it is first composed, so it opens
                            // prefilled.
                            navController.navigate("login") { popUpTo("register") { inclusive = true } }
                        }
                    }
                }
            }
        }
    }
}

// ===== 共用 =====
@Composable
private fun TabLabel(text: String, active: Boolean, modifier: Modifier = Modifier, onClick: () -> Unit = {}) {
    // The whole column, text plus underline, is the click target. The caller's modifier carries
    // the weight.
    Column(modifier = modifier.clickable(onClick = onClick), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(text, color = if (active) LocalAccent.current else textSecondary, fontSize = 15.sp, fontWeight = if (active) FontWeight.Bold else FontWeight.Normal)
        Spacer(Modifier.height(6.dp))
        // The underline bar always takes its 42×3dp space; an inactive tab paints it with
        // transparent stops. Because of this, switching tabs does not change the row's height.
        Box(modifier = Modifier.size(width = 42.dp, height = 3.dp).background(
            Brush.horizontalGradient(if (active) gradientStops else listOf(Color.Transparent, Color.Transparent)),
            RoundedCornerShape(2.dp)
        ))
    }
}

/**
 * Shared single-line outlined field for both screens. The caller owns the value and hears every
 * edit through onChange. Password mode only masks what is shown; the unmasked text is still what
 * gets passed to onChange.
 */
@Composable
internal fun AuthField(
    value: String,
    onChange: (String) -> Unit,
    placeholder: String,
    icon: ImageVector,
    isPassword: Boolean = false,
    keyboardType: KeyboardType = KeyboardType.Text,
    imeAction: ImeAction = ImeAction.Next,
) {
    // Both theme values are read from composition locals, so the field restyles whenever the
    // surrounding theme changes.
    val isDark = LocalIsDark.current
    val accent = LocalAccent.current
    // In dark mode the text uses a fixed literal colour instead of textPrimary.
    val textCol = if (isDark) Color(0xFFF1EDFF) else textPrimary
    // The container and border colours below also switch on isDark. The focused border takes the
    // accent colour, and the unfocused border uses a faint literal colour.
    OutlinedTextField(
        value = value, onValueChange = onChange,
        modifier = Modifier.fillMaxWidth(),
        placeholder = { Text(placeholder, fontSize = 13.sp, color = textMuted) },
        leadingIcon = { Icon(icon, contentDescription = null, modifier = Modifier.size(19.dp), tint = accent.copy(alpha = 0.8f)) },
        visualTransformation = if (isPassword) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType, imeAction = imeAction),
        singleLine = true,
        shape = RoundedCornerShape(14.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = textCol,
            unfocusedTextColor = textCol,
            focusedContainerColor = Color(if (isDark) 0x1AFFFFFF else 0x14000000),
            unfocusedContainerColor = Color(if (isDark) 0x0DFFFFFF else 0x0A000000),
            focusedBorderColor = accent,
            unfocusedBorderColor = if (isDark) Color(0x33FFFFFF) else Color(0x14000000),
        ),
    )
}

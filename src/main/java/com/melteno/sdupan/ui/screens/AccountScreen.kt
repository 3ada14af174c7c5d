package com.melteno.sdupan.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Badge
import androidx.compose.material.icons.filled.Dns
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.melteno.sdupan.data.remote.ApiClient
import com.melteno.sdupan.session.SessionStore
import com.melteno.sdupan.ui.components.GlassCard
import com.melteno.sdupan.ui.components.GradientButton
import com.melteno.sdupan.ui.components.OutlineButton
import com.melteno.sdupan.ui.components.mutedColor
import com.melteno.sdupan.ui.components.titleColor
import com.melteno.sdupan.ui.vm.UserViewModel
import com.melteno.sdupan.ui.vm.sharedUserViewModel

/** 个人中心：资料（昵称 / QQ / 地址）、服务器地址、本机设备名。 */
@Composable
fun AccountScreen(navController: NavHostController, vm: UserViewModel = sharedUserViewModel()) {
    val ctx = LocalContext.current
    val user by vm.userState.collectAsState()
    val u = user.data
    // 资料到达后按新值重填表单
    var name by remember(u) { mutableStateOf(u?.nickname ?: SessionStore.nickname) }
    var qq by remember(u) { mutableStateOf(u?.qq ?: "") }
    var address by remember(u) { mutableStateOf(u?.address ?: "") }
    var baseUrl by remember { mutableStateOf(SessionStore.baseUrl) }
    var deviceName by remember { mutableStateOf(SessionStore.deviceName) }

    LaunchedEffect(Unit) { vm.loadUser() }

    PageShell("个人中心", navController, subtitle = u?.username?.takeIf { it.isNotBlank() }?.let { "登录账号：$it" }) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 28.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            item {
                GlassCard(Modifier.fillMaxWidth()) {
                    Text("个人资料", color = titleColor(), fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(12.dp))
                    AuthField(name, { name = it }, "昵称", Icons.Filled.Badge)
                    Spacer(Modifier.height(10.dp))
                    AuthField(qq, { qq = it }, "QQ 号码", Icons.Filled.PhoneAndroid, keyboardType = KeyboardType.Number)
                    Spacer(Modifier.height(10.dp))
                    AuthField(address, { address = it }, "联系地址", Icons.Filled.Home)
                    Spacer(Modifier.height(14.dp))
                    GradientButton("保存资料") { vm.updateProfile(name, qq, address) }
                }
            }
            item {
                GlassCard(Modifier.fillMaxWidth()) {
                    Text("服务器地址", color = titleColor(), fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    Text("App 连接的官网后台地址，保存后下一次请求即生效。", color = mutedColor(), fontSize = 11.sp)
                    Spacer(Modifier.height(12.dp))
                    AuthField(baseUrl, { baseUrl = it }, "https://", Icons.Filled.Dns, keyboardType = KeyboardType.Uri)
                    Spacer(Modifier.height(14.dp))
                    OutlineButton("保存地址", Modifier.fillMaxWidth()) {
                        SessionStore.baseUrl = baseUrl.trim()
                        ApiClient.invalidate()
                        baseUrl = SessionStore.baseUrl
                        toast(ctx, "服务器地址已保存")
                    }
                }
            }
            item {
                GlassCard(Modifier.fillMaxWidth()) {
                    Text("本机设备名", color = titleColor(), fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    Text("扫码登录与设备列表里显示的名字。", color = mutedColor(), fontSize = 11.sp)
                    Spacer(Modifier.height(12.dp))
                    AuthField(deviceName, { deviceName = it }, "设备名", Icons.Filled.PhoneAndroid)
                    Spacer(Modifier.height(14.dp))
                    OutlineButton("保存设备名", Modifier.fillMaxWidth()) {
                        SessionStore.deviceName = deviceName
                        deviceName = SessionStore.deviceName
                        toast(ctx, "设备名已保存")
                    }
                }
            }
        }
    }
}

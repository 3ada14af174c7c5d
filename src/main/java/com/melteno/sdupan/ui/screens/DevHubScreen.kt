/*
 * Builds the developer hub screen. The content is wrapped in RequireApiKey and PageShell, and a
 * LazyColumn shows an authorization card with a masked key and a scan shortcut, a documentation
 * note, and one FeatureRow per feature area. Each row navigates by a string route through the
 * shared NavHostController. Credential state is read from SessionStore once, on the first
 * composition, and remember keeps it across recompositions. So the card does not reflect a key
 * change made while this screen stays in composition.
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
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.ConfirmationNumber
import androidx.compose.material.icons.filled.Devices
import androidx.compose.material.icons.filled.Dns
import androidx.compose.material.icons.filled.QrCode2
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.melteno.sdupan.session.SessionStore
import com.melteno.sdupan.ui.components.GlassCard
import com.melteno.sdupan.ui.components.StatusChip
import com.melteno.sdupan.ui.components.titleColor
import com.melteno.sdupan.ui.theme.danger
import com.melteno.sdupan.ui.theme.localAccent
import com.melteno.sdupan.ui.theme.localAccentSecondary
import com.melteno.sdupan.ui.theme.localIsDark
import com.melteno.sdupan.ui.theme.success
import com.melteno.sdupan.ui.theme.textMuted

/** 开发者工具总览。
 *  顶部：授权状态卡片 + 扫码条。
 *  下方：每个能力一个入口行，点击跳到对应页。*/
@Composable
fun DevHubScreen(navController: NavHostController) {
    // Both the key line and the status chip depend on this flag, so the two always agree with each
    // other. It is read separately from rawKey, though.
    val hasKey = remember { SessionStore.hasCredential() }
    // 长 Key 只显示前 6 位与后 4 位，中间以圆点代替。
    val rawKey = remember { SessionStore.apiKey }
    // A 16-character key "abcdefghijklmnop" becomes "abcdef••••••mnop". A key of 10 characters or
    // fewer is shown unmasked, and a blank key yields an empty string.
    val keyPreview =
        if (rawKey.isBlank()) "" else if (rawKey.length <= 10) rawKey
        else rawKey.take(6) + "••••••" + rawKey.takeLast(4)

    // The page shell and list are passed to RequireApiKey as its content lambda.
    RequireApiKey(navController) {
        PageShell("接口能力总览", navController,
            subtitle = "dev.hosting.example/app/api · HMAC-SHA256 签名") {
            // There is no top padding, only start, end and a 28dp bottom. spacedBy(12.dp) puts a
            // 12dp gap between every pair of items.
            LazyColumn(Modifier.fillMaxWidth(),
                contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 28.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // —— 顶部授权状态卡片
                item {
                    GlassCard(Modifier.fillMaxWidth(), padding = 16.dp) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // This is a 38dp rounded badge filled with a gradient between the
                            // theme's two accent colors, with a white QR icon centered inside.
                            Box(Modifier.size(38.dp)
                                .background(Brush.linearGradient(listOf(localAccent.current, localAccentSecondary.current)), RoundedCornerShape(12.dp)),
                                contentAlignment = Alignment.Center) {
                                Icon(Icons.Filled.QrCode2, null, Modifier.size(20.dp), Color.White)
                            }
                            Spacer(Modifier.width(12.dp))
                            // weight(1f) gives the text column all the width the badge and chip
                            // leave over, which pushes the chip to the row's right end.
                            Column(Modifier.weight(1f)) {
                                Text("API 授权状态", color = textMuted, fontSize = 12.sp)
                                Spacer(Modifier.height(3.dp))
                                // When hasKey is true, keyPreview is shown as it is. If the stored
                                // key happened to be blank, this line would render empty text.
                                if (hasKey) {
                                    Text(keyPreview, color = titleColor(), fontSize = 12.sp,
                                        fontWeight = FontWeight.Medium)
                                } else Text("未授权", color = textMuted, fontSize = 12.sp)
                            }
                            // The chip label and color follow the same flag: "已授权" with success,
                            // or "未授权" with danger.
                            StatusChip(if (hasKey) "已授权" else "未授权", if (hasKey) success else danger)
                        }
                        Spacer(Modifier.height(12.dp))
                        // Modifier order matters here. clip comes before background, so the fill
                        // takes the 10dp rounded shape. clickable comes before padding, so the
                        // whole padded strip responds to taps. The fill is white at about 10%
                        // alpha on dark themes and black at about 5% on light ones.
                        Box(Modifier.fillMaxWidth()
                            .clip(RoundedCornerShape(10.dp))
                            .background(if (localIsDark.current) Color(0x1AFFFFFF) else Color(0x0D000000))
                            .clickable { navController.navigate("scan") }
                            .padding(horizontal = 12.dp, vertical = 10.dp)) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Icon(Icons.Filled.QrCode2, null, Modifier.size(16.dp), tint = localAccent.current)
                                Spacer(Modifier.width(8.dp))
                                Text("扫一扫（扫网页 / 电脑端二维码，本机已登录即为对方放行）",
                                    color = localAccent.current, fontSize = 12.sp)
                            }
                        }
                    }
                }
                // —— 文档链接
                item {
                    // This card is plain text with no click handler, so the documentation address
                    // is shown but cannot be tapped.
                    GlassCard(Modifier.fillMaxWidth(), padding = 14.dp) {
                        Text("📚 完整 API 文档：dev.hosting.example/app/api", color = textMuted, fontSize = 12.sp)
                    }
                }
                // —— 主机管理
                item { FeatureRow(Icons.Filled.Dns, "我的主机",
                    "列表 / 实时状态 / 面板登录 / 重置密码 / 暂停恢复 / 续费",
                    onClick = { navController.navigate("dev_host") }) }
                // —— 工单
                item { FeatureRow(Icons.Filled.ConfirmationNumber, "工单中心",
                    "列表 / 提交新工单（回复与关闭在网页端）",
                    onClick = { navController.navigate("dev_ticket") }) }
                // —— 转让市场
                item { FeatureRow(Icons.Filled.SwapHoriz, "转让市场",
                    "列表 / 详情 / 购买 / 发布 / 留言",
                    onClick = { navController.navigate("dev_transfer") }) }
                // —— 账户
                item { FeatureRow(Icons.Filled.AccountBalanceWallet, "账户与资产",
                    "资料 / 签到 / 积分 / 卡密 / 推广 / 充值 / 订单 / 公告",
                    onClick = { navController.navigate("dev_account") }) }
                // —— 设备
                item { FeatureRow(Icons.Filled.Devices, "登录设备",
                    "查看本机与其它登录设备 / 拉黑 / 踢下线",
                    onClick = { navController.navigate("devices") }) }
                // This trailing 4dp spacer also receives the 12dp item spacing before it. That
                // adds about 16dp below the last row, on top of the 28dp bottom content padding.
                item { Spacer(Modifier.height(4.dp)) }
            }
        }
    }
}

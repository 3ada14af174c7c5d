/*
 * Provides two shared composables for feature screens: a login gate and a tappable feature entry
 * row. RequireApiKey checks SessionStore once and either renders the caller's content or a prompt
 * page whose buttons navigate to the "scan" or "login" routes. FeatureRow draws an accent-tinted
 * icon tile, a title with a one-line description, and a chevron inside a GlassCard, and the whole
 * row forwards taps to onClick.
 */
package com.melteno.sdupan.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.QrCode2
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.melteno.sdupan.session.SessionStore
import com.melteno.sdupan.ui.components.GlassCard
import com.melteno.sdupan.ui.components.GradientButton
import com.melteno.sdupan.ui.components.titleColor
import com.melteno.sdupan.ui.theme.LocalAccent
import com.melteno.sdupan.ui.theme.TextMuted

/*
 * 公共件：单行特性条目、API Key 门禁页。
 *
 * - [FeatureRow]：可点击的特性入口条目（icon + 标题 + 说明）。
 * - [RequireApiKey]：尚未登录时渲染「需要登录」提示并提供跳转；已登录则渲染[content]。
 */

// API Key 门禁：已登录则渲染 content，否则显示登录引导页。
@Composable
fun RequireApiKey(
    navController: NavHostController,
    content: @Composable () -> Unit,
) {
    // remember has no keys, so the credential check runs once when this enters composition; a
    // login that happens while it stays composed does not swap in content until it is recomposed
    // from scratch.
    val hasKey = remember { SessionStore.hasCredential() }
    if (hasKey) {
        content()
    } else {
        PageShell("需要登录", navController, subtitle = "使用这些功能前请先登录") {
            Column(
                modifier = Modifier.fillMaxSize().padding(24.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                GlassCard(Modifier.fillMaxWidth()) {
                    Text("使用这些功能前请先登录", color = titleColor(), fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
                    Spacer(Modifier.height(8.dp))
                    Text(
                        "扫一扫（同账号 TV 扫）会用到你登录后的 AccessToken；登录成功才能继续使用。",
                        color = TextMuted,
                        fontSize = 13.sp
                    )
                }
                Spacer(Modifier.height(18.dp))
                // navigate pushes the "scan" destination onto the back stack, so going back
                // returns to this prompt.
                GradientButton(
                    "扫一扫登录",
                    onClick = { navController.navigate("scan") },
                    modifier = Modifier.fillMaxWidth().height(48.dp),
                    leadingIcon = Icons.Filled.QrCode2,
                )
                Spacer(Modifier.height(10.dp))
                // Same push behaviour for the "login" route; the gate itself never pops or
                // replaces its own entry.
                GradientButton(
                    "返回登录账号",
                    onClick = { navController.navigate("login") },
                    modifier = Modifier.fillMaxWidth().height(48.dp),
                )
            }
        }
    }
}

// 统一的特性入口行：icon + 标题 + 说明，点击触发 onClick。
@Composable
fun FeatureRow(icon: ImageVector, title: String, desc: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    val accent = LocalAccent.current
    // The caller's modifier is applied to the card with fillMaxWidth appended, so a caller-given
    // width is combined with full width rather than replaced.
    GlassCard(modifier.fillMaxWidth()) {
        // clickable sits on the inner Row, so the tap target is the row's content area rather than
        // the card itself.
        Row(
            modifier = Modifier.clickable(onClick = onClick),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                Modifier
                    .size(42.dp)
                    .background(accent.copy(alpha = 0.14f), RoundedCornerShape(12.dp)), contentAlignment = Alignment.Center
            ) {
                // The null content description marks the icon as decorative; the title text
                // carries the meaning.
                Icon(icon, null, Modifier.size(22.dp), tint = accent)
            }
            Spacer(Modifier.width(12.dp))
            // weight(1f) gives the text column all remaining width, which pushes the chevron to
            // the row's right edge.
            Column(Modifier.weight(1f)) {
                Text(title, color = titleColor(), fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.height(3.dp))
                // maxLines = 1 keeps every row the same height; longer descriptions are cut off.
                Text(desc, color = TextMuted, fontSize = 11.sp, maxLines = 1)
            }
            Text("›", color = TextMuted, fontSize = 20.sp)
        }
    }
}

package com.melteno.sdupan.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material.icons.outlined.Code
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.Key
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController

import com.melteno.sdupan.data.model.DeveloperData
import com.melteno.sdupan.ui.components.EmptyState
import com.melteno.sdupan.ui.components.GlassCard
import com.melteno.sdupan.ui.components.PageHeader
import com.melteno.sdupan.ui.components.SectionHeader
import com.melteno.sdupan.ui.theme.LocalAccent
import com.melteno.sdupan.ui.theme.LocalTextPrimary
import com.melteno.sdupan.ui.theme.LocalTextSecondary
import com.melteno.sdupan.ui.theme.LocalTextTertiary
import com.melteno.sdupan.ui.theme.Radius
import com.melteno.sdupan.ui.vm.MiscViewModel

/**
 * Adds the developer page rows to a lazy list. A null data means nothing is loaded yet and is
 * shown like empty key and doc lists, with counts of 0.
 */
private fun LazyListScope.developerScreenItems(
    data: DeveloperData?,
    clipboard: ClipboardManager,
    navController: NavHostController,
    vm: MiscViewModel,
    reveal: MutableState<String?>,
    confirmDel: MutableState<Long?>,
) {
    item {
        PageHeader(icon = Icons.Outlined.Code, title = "开发者")
    }
    item {
        GlassCard(Modifier.fillMaxWidth(), borderRadius = 16.dp) {
            developerScreenGlassContent(clipboard, data, scope = this)
        }
    }
    // 跳转开发者中心
    item {
        GlassCard(
            Modifier.fillMaxWidth(),
            onClick = { navController.navigate("dev_hub") },
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    Modifier.size(40.dp).clip(RoundedCornerShape(Radius.md))
                        .background(LocalAccent.current.copy(alpha = 0.14f)),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(Icons.Default.Verified, null,
                        tint = LocalAccent.current, modifier = Modifier.size(20.dp))
                }
                Spacer(Modifier.width(12.dp))
                // Weight gives the text the remaining width, so the chevron stays at the right
                // edge.
                Column(Modifier.weight(1f)) {
                    Text("开发者中心", style = MaterialTheme.typography.titleSmall,
                        color = LocalTextPrimary.current)
                    Text("申请认证、管理密钥与调用量、查看接口文档",
                        style = MaterialTheme.typography.labelSmall, color = LocalTextSecondary.current)
                }
                Icon(Icons.Default.ChevronRight, null,
                    tint = LocalTextTertiary.current)
            }
        }
    }

    // 密钥列表
    item {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // Weight lets the header take the free width, which keeps the create button at the
            // right end.
            SectionHeader(title = "我的密钥", modifier = Modifier.weight(1f),
                subtitle = "${data?.keys?.size ?: 0} 个")
            Box(
                Modifier.clip(RoundedCornerShape(Radius.pill))
                    .background(LocalAccent.current)
                    .clickable { vm.createKey() }
                    .padding(horizontal = 12.dp, vertical = 6.dp),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Default.Add, null, tint = Color.White, modifier = Modifier.size(14.dp))
                    Spacer(Modifier.width(4.dp))
                    Text("新建", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                }
            }
        }
    }
    // Both null data and an empty list show one placeholder card instead of no rows.
    val keys = data?.keys ?: emptyList()
    if (keys.isEmpty()) {
        item {
            GlassCard {
                EmptyState(icon = Icons.Outlined.Key, title = "暂无密钥",
                    subtitle = "创建密钥用于 API 调用")
            }
        }
    } else {
        // Rows are identified only by their index, so state remembered inside a row stays with the
        // position rather than the key when the list changes.
        items(keys.size) { i ->
            developerScreenKeyRow(keys, clipboard, reveal, confirmDel, i)
        }
    }

    // 接口文档列表
    item {
        // Spacer in the same item adds a gap above the docs header without an extra row.
        Spacer(Modifier.height(4.dp))
        SectionHeader(title = "接口文档", subtitle = "${data?.docs?.size ?: 0} 个接口")
    }
    val docs = data?.docs ?: emptyList()
    if (docs.isEmpty()) {
        item {
            GlassCard {
                EmptyState(icon = Icons.Outlined.Description, title = "暂无接口文档")
            }
        }
    } else {
        items(docs.size) { i -> DocRow(docs[i]) }
    }

    // Trailing gap so the last card does not touch the list's end.
    item { Spacer(Modifier.height(12.dp)) }
}

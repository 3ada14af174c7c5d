package com.melteno.sdupan.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Dns
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melteno.sdupan.data.model.HostItem
import com.melteno.sdupan.ui.components.titleColor
import com.melteno.sdupan.ui.theme.LocalAccent
import com.melteno.sdupan.ui.theme.Radius
import com.melteno.sdupan.ui.theme.textMuted

// Body of the publish dialog: the host list and the price and contact fields.
@Composable
private fun publishDialogLambda11(
    loading: Boolean,
    hosts: List<HostItem>,
    selectedState: MutableState<HostItem?>,
    priceState: MutableState<String>,
    contactState: MutableState<String>
) {
    // The height cap plus scrolling keeps a long host list from pushing the price and contact
    // fields out of the dialog. Everything scrolls together.
    Column(
        modifier = Modifier
            .heightIn(max = 420.dp)
            .verticalScroll(rememberScrollState())
    ) {
        Text(
            "选择主机",
            color = titleColor(),
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold
        )
        Spacer(Modifier.height(8.dp))
        // Loading is checked before emptiness, so an empty list during a fetch shows the spinner
        // rather than the "no hosts" text.
        if (loading) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(90.dp),
                contentAlignment = Alignment.Center
            ) { CircularProgressIndicator(color = LocalAccent.current) }
        } else if (hosts.isEmpty()) {
            Text("暂无可转让的主机。", color = textMuted, fontSize = 12.sp)
        } else {
            hosts.forEach { h ->
                val isSelected = selectedState.value?.id == h.id
                // Clip comes before background and clickable so the tint and the press ripple
                // follow the rounded corners. The outer 3.dp padding sits outside the clickable
                // area and spaces the rows apart. The inner padding lies inside it.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 3.dp)
                        .clip(RoundedCornerShape(Radius.sm))
                        .background(
                            if (isSelected) LocalAccent.current.copy(alpha = 0.12f)
                            else Color.Transparent
                        )
                        .clickable { selectedState.value = h }
                        .padding(horizontal = 10.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        Icons.Filled.Dns,
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                        tint = if (isSelected) LocalAccent.current else textMuted
                    )
                    Spacer(Modifier.width(10.dp))
                    // Weight 1f lets long names ellipsize and pins the check icon to the right
                    // edge.
                    Column(Modifier.weight(1f)) {
                        Text(
                            h.productName.ifBlank { "主机 #${h.id}" },
                            color = titleColor(),
                            fontSize = 13.sp,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                        // A blank hostUser is shown as "-" so the line never ends with an empty
                        // field.
                        Text(
                            "剩余 ${h.daysLeft} 天 · ${h.hostUser.ifBlank { "-" }}",
                            color = textMuted,
                            fontSize = 10.sp
                        )
                    }
                    if (isSelected) {
                        Icon(
                            Icons.Filled.CheckCircle,
                            contentDescription = null,
                            modifier = Modifier.size(18.dp),
                            tint = LocalAccent.current
                        )
                    }
                }
            }
        }

        Spacer(Modifier.height(14.dp))
        Text(
            "转让价格（元）",
            color = titleColor(),
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold
        )
        Spacer(Modifier.height(6.dp))
        // Each edit keeps only digits and '.', so pasted letters, spaces or signs are dropped even
        // though the Decimal keyboard can't type them. For example, "2 00元" becomes "200". The
        // field may still be empty or hold more than one dot.
        OutlinedTextField(
            value = priceState.value,
            onValueChange = { v ->
                priceState.value = v.filter { c -> c.isDigit() || c == '.' }
            },
            modifier = Modifier.fillMaxWidth(),
            placeholder = { Text("例如 200") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            singleLine = true,
            shape = RoundedCornerShape(Radius.md),
            colors = dialogFieldColors()
        )

        Spacer(Modifier.height(12.dp))
        Text(
            "联系方式",
            color = titleColor(),
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold
        )
        Spacer(Modifier.height(6.dp))
        OutlinedTextField(
            value = contactState.value,
            onValueChange = { contactState.value = it },
            modifier = Modifier.fillMaxWidth(),
            placeholder = { Text("QQ / 微信 / 手机号") },
            singleLine = true,
            shape = RoundedCornerShape(Radius.md),
            colors = dialogFieldColors()
        )

        Spacer(Modifier.height(8.dp))
        Text(
            "提交后需等待管理员审核，审核通过后才会出现在转让市场。",
            color = textMuted,
            fontSize = 11.sp
        )
    }
}

/*
 * Provides one shared lazy-list item that shows a small muted footnote explaining that blocking or
 * kicking a device revokes its access, while deleting its record only removes it from the list.
 */
package com.melteno.sdupan.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.melteno.sdupan.ui.theme.textMuted

internal object DeviceScreenSingletons {
  /**
   * Typed as a LazyItemScope extension so it can be passed straight into a lazy list's item
   * content.
   */
  internal val footnoteItem: @Composable LazyItemScope.() -> Unit = {
            Text(text = "拉黑 / 踢下线都会让该设备立刻失去调用权限；「删除记录」只是从列表里清掉，凭证仍然可用。",
                modifier = Modifier.padding(start = 4.dp, top = 12.dp, end = 4.dp), color = textMuted,
                fontSize = 11.sp, lineHeight = 16.sp)
      }
}

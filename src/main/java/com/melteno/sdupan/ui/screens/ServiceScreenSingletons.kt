/*
 * Holds composable lambdas for the service screen as vals of a singleton, so each lambda is
 * created once and the same instance is handed out on every use. The header and plans-loading
 * lambdas are lazy-list items, the loading content fills a list container, and two chevron slots
 * serve service and member rows.
 */
package com.melteno.sdupan.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.melteno.sdupan.ui.components.ListContainer
import com.melteno.sdupan.ui.components.SectionLabel

object ServiceScreenSingletons {
  /**
   * List header with a bold title over a smaller subtitle, padded 4dp at the start, 18dp above and
   * 4dp below, with no end padding.
   */
  internal val headerItem: @Composable LazyItemScope.() -> Unit = { Column(modifier = Modifier.fillMaxWidth().padding(start = 4.dp, top = 18.dp, end = 0.dp, bottom = 4.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start)
        {
            Text("主机服务", color = MaterialTheme.colorScheme.onBackground, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(4.dp))
            Text("管理云主机、域名与服务状态", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        } 
  }
  
  /**
   * Has a ColumnScope receiver because it is passed as ListContainer's content inside
   * plansLoadingItem.
   */
  internal val plansLoadingContent: @Composable ColumnScope.() -> Unit = @Composable {
        LoadingRow("正在拉取套餐…")
    }
  
  internal val plansLoadingItem: @Composable LazyItemScope.() -> Unit = @Composable {
        SectionLabel("套餐")
        ListContainer(content = plansLoadingContent)
    }
  
  /**
   * Same body as memberRowChevron but a separate instance, so changing one row type's trailing
   * chevron leaves the other unaffected.
   */
  internal val serviceRowChevron: @Composable () -> Unit = @Composable {
        Chevron()
    }
  
  internal val memberRowChevron: @Composable () -> Unit = @Composable {
        Chevron()
    }
}

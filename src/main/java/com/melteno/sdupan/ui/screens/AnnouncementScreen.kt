/*
 * Shows one announcement's title, time and body, reloading whenever the id argument changes and
 * showing the HTML body as plain text.
 */
package com.melteno.sdupan.ui.screens

import android.text.Html
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.melteno.sdupan.ui.components.GlassCard
import com.melteno.sdupan.ui.components.mutedColor
import com.melteno.sdupan.ui.components.subColor
import com.melteno.sdupan.ui.components.titleColor
import com.melteno.sdupan.ui.vm.MiscViewModel

/** 公告详情；正文可能带 HTML，显示为纯文本。 */
@Composable
fun AnnouncementScreen(navController: NavHostController, id: Int, vm: MiscViewModel = viewModel()) {
    val state by vm.annDetailState.collectAsState()
    // Keyed on id, so opening a different announcement reloads the detail instead of reusing the
    // old one.
    LaunchedEffect(id) { vm.loadAnnouncementDetail(id) }
    val a = state.data
    PageShell("公告详情", navController) {
        if (a == null) {
            // With no data yet, this shows a spinner while loading, otherwise the error text or a
            // not-found hint; the return skips the card.
            if (state.loading) PageLoading() else EmptyHint(state.error ?: "公告不存在")
            return@PageShell
        }
        GlassCard(Modifier.fillMaxWidth().padding(16.dp).verticalScroll(rememberScrollState())) {
            Text(a.title, color = titleColor(), fontSize = 17.sp, fontWeight = FontWeight.Bold)
            Text(a.createdAt, color = mutedColor(), fontSize = 12.sp)
            Spacer(Modifier.height(12.dp))
            // fromHtml parses tags and entities into styled text. toString keeps only the
            // characters, and trim drops the leading and trailing whitespace that block tags can
            // leave.
            Text(Html.fromHtml(a.content, Html.FROM_HTML_MODE_COMPACT).toString().trim(), color = subColor(), fontSize = 14.sp, lineHeight = 22.sp)
        }
    }
}

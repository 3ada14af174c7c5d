package com.melteno.sdupan.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melteno.sdupan.data.model.HostListData
import com.melteno.sdupan.data.model.TransferItem
import com.melteno.sdupan.data.model.TransferListData
import com.melteno.sdupan.ui.theme.LocalAccent
import com.melteno.sdupan.ui.theme.Radius
import com.melteno.sdupan.ui.vm.UiState

/**
 * Writing through the MutableState makes composables that read confirmBuy recompose with this
 * item.
 */
private fun setConfirmBuy(confirmBuy: MutableState<TransferItem?>, item: TransferItem) { confirmBuy.value = item }

/**
 * Reading .value during composition subscribes the calling scope, so it recomposes when the state
 * changes.
 */
private fun readMarketState(marketState: State<UiState<TransferListData>>) = marketState.value

private fun readMineState(mineState: State<UiState<TransferListData>>) = mineState.value

private fun readHostState(hostState: State<UiState<HostListData>>) = hostState.value

@Composable
private fun PublishTransferButton(publishOpen: MutableState<Boolean>) {
    Row(
        Modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Modifier order matters: clip precedes background and clickable, so both the accent fill
        // and the ripple stay inside the pill; clickable precedes padding, so the padded area is
        // tappable too.
        Box(
            Modifier
                .clip(RoundedCornerShape(Radius.pill))
                .background(LocalAccent.current)
                .clickable { setPublishOpen(publishOpen, true) }
                .padding(horizontal = 12.dp, vertical = 6.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            Text("发布转让", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
        }
        // Adds 6.dp of trailing width after the button.
        Spacer(Modifier.width(6.dp))
    }
}

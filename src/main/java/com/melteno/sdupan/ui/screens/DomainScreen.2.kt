package com.melteno.sdupan.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melteno.sdupan.ui.theme.LocalAccent
import com.melteno.sdupan.ui.theme.Radius

// Pill-shaped "sell" button on the domain screen; tapping it sets [addOpen] to true.
@Composable
private fun DomainSellButton(addOpen: MutableState<Boolean>) {
    // Remembered without a key, so one lambda instance is reused across recompositions and
    // clickable sees an unchanged handler; it keeps writing to the addOpen passed at first
    // composition, even if a different state is passed later.
    val onClick: () -> Unit = remember { { addOpen.value = true } }
    Box(
        Modifier.clip(RoundedCornerShape(Radius.pill)).background(LocalAccent.current)
            .clickable(onClick = onClick).padding(horizontal = 12.dp, vertical = 6.dp),
    ) {
        Text("我要出售", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
    }
}

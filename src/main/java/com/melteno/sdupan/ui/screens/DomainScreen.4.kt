package com.melteno.sdupan.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melteno.sdupan.ui.components.titleColor
import com.melteno.sdupan.ui.theme.Radius
import com.melteno.sdupan.ui.theme.textMuted

// This excerpt shows part of the domain screen file: the add-domain dialog and the
// helpers that build its fields. The members below are declared elsewhere in the file
// and are used here:
//   @Composable internal fun addDomainDialogConfirm(onConfirm: (String, Double, String) -> Unit, priceValue: Double, valid: Boolean, domainState: MutableState<String>, descState: MutableState<String>)
//   @Composable internal fun addDomainDialogDismiss(onDismiss: () -> Unit)
//   @Composable private fun domainFieldColors(): TextFieldColors
@Composable
private fun AddDomainDialog(onDismiss: () -> Unit, onConfirm: (String, Double, String) -> Unit) {
    // The domain and description are kept as MutableState holders because addDomainDialogConfirm
    // receives the holders themselves. The price is passed to it only as the parsed `priceValue`.
    val domainState = remember { mutableStateOf("") }
    var domain by domainState
    var price by remember { mutableStateOf("") }
    val descState = remember { mutableStateOf("") }
    var desc by descState
    // Empty text, a lone "." or a value with several dots such as "3.5.1" fails to parse and
    // becomes 0.0, which `valid` then rejects; "388" gives 388.0.
    val priceValue = price.toDoubleOrNull() ?: 0.0
    // The description is optional and not checked. A price of "0" or "0.00" counts as invalid,
    // just like one that does not parse.
    val valid = domain.isNotBlank() && priceValue > 0
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { addDomainDialogConfirm(onConfirm, priceValue, valid, domainState, descState) },
        dismissButton = { addDomainDialogDismiss(onDismiss) },
        title = { Text("申请可售域名") },
        text = {
            Column(modifier = Modifier.heightIn(max = 400.dp).verticalScroll(rememberScrollState())) {
                Text("域名", fontSize = 13.sp, fontWeight = FontWeight.SemiBold, color = titleColor())
                Spacer(Modifier.height(6.dp))
                // Input is trimmed on every change, so leading or trailing spaces never stay in
                // the field. Whitespace-only input becomes empty and fails `valid`.
                OutlinedTextField(
                    value = domain,
                    onValueChange = { domain = it.trim() },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text("example.com") },
                    singleLine = true,
                    shape = RoundedCornerShape(Radius.md),
                    colors = domainFieldColors(),
                )
                Spacer(Modifier.height(12.dp))
                Text("售价（元）", fontSize = 13.sp, fontWeight = FontWeight.SemiBold, color = titleColor())
                Spacer(Modifier.height(6.dp))
                OutlinedTextField(
                    value = price,
                    onValueChange = { v ->
                        val filtered = buildString {
                            // Only digits and dots survive, so signs, commas and spaces pasted or
                            // typed are dropped. "-1,5" becomes "15". Extra dots are not removed
                            // here and are caught by the parse above.
                            for (c in v) {
                                if (c.isDigit() || c == '.') append(c)
                            }
                        }
                        price = filtered
                    },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text("例如 388") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    singleLine = true,
                    shape = RoundedCornerShape(Radius.md),
                    colors = domainFieldColors(),
                )
                Spacer(Modifier.height(12.dp))
                Text("描述（可选）", fontSize = 13.sp, fontWeight = FontWeight.SemiBold, color = titleColor())
                Spacer(Modifier.height(6.dp))
                // The description is stored exactly as typed, with no trimming or filtering.
                OutlinedTextField(
                    value = desc,
                    onValueChange = { desc = it },
                    modifier = Modifier.fillMaxWidth().heightIn(min = 88.dp),
                    placeholder = { Text("该二级域用途/承载地址等") },
                    singleLine = false,
                    shape = RoundedCornerShape(Radius.md),
                    colors = domainFieldColors(),
                )
                Spacer(Modifier.height(8.dp))
                Text(
                    "提交后需等待管理员审核，审核通过后才会出现在域名商城。",
                    fontSize = 11.sp,
                    color = textMuted,
                )
            }
        },
    )
}

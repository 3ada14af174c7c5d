/*
 * Converts host records from two sources, HostItem and DevHost, into the shared MergedHost shape.
 * The caller sets HostItem's source flags, while DevHost entries are always marked dev-only with
 * an empty openedAt.
 */
package com.melteno.sdupan.ui.vm

import com.melteno.sdupan.core.Fmt
import com.melteno.sdupan.data.model.DevHost
import com.melteno.sdupan.data.model.HostItem

/**
 * A blank stateText falls back to text derived from state.
 */
internal fun HostItem.toMerged(fromOfficial: Boolean, fromDev: Boolean): MergedHost = MergedHost(
    orderId = id,
    productName = productName,
    hostUser = hostUser,
    state = state,
    stateText = stateText.ifBlank { Fmt.hostStateText(state) },
    openedAt = openedAt,
    expireAt = expireAt,
    fromOfficial = fromOfficial,
    fromDev = fromDev
)

/**
 * The numeric state becomes a string before both storage and the fallback formatting.
 */
private fun DevHost.toMerged(): MergedHost = MergedHost(
    orderId = id,
    productName = productName,
    hostUser = user,
    state = state.toString(),
    stateText = stateText.ifBlank { Fmt.hostStateText(state.toString()) },
    openedAt = "",
    expireAt = expireAt,
    fromOfficial = false,
    fromDev = true
)

/*
 * Suspend wrapper forwarding the order id unchanged to DevRepository.api.hostPanel.
 */
package com.melteno.sdupan.data.repo

suspend fun hostPanel(orderId: Int) = DevRepository.api.hostPanel(orderId)

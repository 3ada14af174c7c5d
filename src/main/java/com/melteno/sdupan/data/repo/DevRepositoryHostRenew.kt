/*
 * Suspend wrapper forwarding orderId and nullable time, null included, to
 * DevRepository.api.hostRenew.
 */
package com.melteno.sdupan.data.repo

suspend fun hostRenew(orderId: Int, time: Int?) =
    DevRepository.api.hostRenew(orderId, time)

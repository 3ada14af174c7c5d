/*
 * Forwards a publish request for an order to DevRepository.api and turns blank contact info into
 * null.
 */
package com.melteno.sdupan.data.repo

/**
 * For example, a contactInfo of three spaces is sent as null, while "wx123" is sent unchanged.
 */
suspend fun transferPublish(orderId: Int, price: Double, contactInfo: String) = DevRepository.api.transferPublish(orderId, price, contactInfo.ifBlank { null })

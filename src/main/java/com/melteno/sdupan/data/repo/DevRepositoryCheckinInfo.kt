/*
 * Top-level suspend wrapper that returns DevRepository.api.checkinInfo's result unchanged,
 * callable only from coroutines.
 */
package com.melteno.sdupan.data.repo

suspend fun checkinInfo() = DevRepository.api.checkinInfo()

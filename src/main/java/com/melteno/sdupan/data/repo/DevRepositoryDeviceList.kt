/*
 * Suspend wrapper returning DevRepository.api.deviceList's result without caching or
 * transformation.
 */
package com.melteno.sdupan.data.repo

suspend fun deviceList() = DevRepository.api.deviceList()

/*
 * Suspend wrapper returning DevRepository.api.hostList's result without caching or transformation.
 */
package com.melteno.sdupan.data.repo

suspend fun hostList() = DevRepository.api.hostList()

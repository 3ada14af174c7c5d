/*
 * Suspending call-through to DevRepository.api.transferList that takes no arguments and adds no
 * logic.
 */
package com.melteno.sdupan.data.repo

suspend fun transferList() = DevRepository.api.transferList()

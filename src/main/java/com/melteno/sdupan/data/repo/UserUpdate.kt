/*
 * Forwards name, qq and address to DevRepository.api.userUpdate as given, even when they are
 * blank.
 */
package com.melteno.sdupan.data.repo

suspend fun userUpdate(name: String, qq: String, address: String) = DevRepository.api.userUpdate(name, qq, address)

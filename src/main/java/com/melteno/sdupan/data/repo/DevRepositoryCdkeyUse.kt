/*
 * Hands cdkey unchanged to DevRepository.api.cdkeyUse and returns its DevResponse of Any.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.DevResponse

suspend fun cdkeyUse(cdkey: String): DevResponse<Any> = DevRepository.api.cdkeyUse(cdkey)

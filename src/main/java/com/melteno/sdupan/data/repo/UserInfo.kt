/*
 * Suspending pass-through that returns the result of DevRepository.api.userInfo with no caching or
 * mapping.
 */
package com.melteno.sdupan.data.repo

suspend fun userInfo() = DevRepository.api.userInfo()

/*
 * Forwards the type string unchanged to api.ranking and returns its result.
 */
package com.melteno.sdupan.data.repo

suspend fun Repository.ranking(type: String) = api.ranking(type)

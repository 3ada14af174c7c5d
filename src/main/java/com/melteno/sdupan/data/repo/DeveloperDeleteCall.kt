/*
 * Sends the constructed id to Repository.api.developerDelete; the payload is typed only as Any.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.remote.ApiResponse

class DeveloperDeleteCall(private val id: Int) {
    suspend operator fun invoke(): ApiResponse<Any> = Repository.api.developerDelete(id)
}

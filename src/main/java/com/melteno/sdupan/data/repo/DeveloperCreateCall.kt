/*
 * Each suspending invoke calls Repository.api.developerCreate and returns the DevKey response as
 * is.
 */
package com.melteno.sdupan.data.repo

import com.melteno.sdupan.data.model.DevKey
import com.melteno.sdupan.data.remote.ApiResponse

class DeveloperCreateCall {
    suspend operator fun invoke(): ApiResponse<DevKey> = Repository.api.developerCreate()
}

/*
 * Gson-mapped Docker option; when fields are missing it defaults to enabled with a fee of 5.0.
 */
package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

data class DockerOption(
    @SerializedName("enabled") val enabled: Boolean = true,
    @SerializedName("fee") val fee: Double = 5.0
)

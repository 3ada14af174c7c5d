/*
 * Describes one server entry by name, online flag and cpu, mem, up and down values.
 */
package com.melteno.sdupan.data.remote

import com.google.gson.annotations.SerializedName

data class ServerStatusItem(
    @SerializedName("name") val name: String = "",
    @SerializedName("online") val online: Boolean = true,
    @SerializedName("cpu") val cpu: Double = 0.0,
    @SerializedName("mem") val mem: Double = 0.0,
    @SerializedName("up") val up: Double = 0.0,
    @SerializedName("down") val down: Double = 0.0
)

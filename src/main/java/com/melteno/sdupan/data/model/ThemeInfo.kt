/*
 * Carries background and glass-effect settings that Gson reads from JSON.
 */
package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

/**
 * Glass settings are integers, with glassEnabled defaulting to 1 and glassOpacity to 72, while
 * bgGradient defaults to "default".
 */
data class ThemeInfo(
    @SerializedName("glass_enabled") val glassEnabled: Int = 1,
    @SerializedName("glass_opacity") val glassOpacity: Int = 72,
    @SerializedName("bg_image") val bgImage: String = "",
    @SerializedName("bg_gradient") val bgGradient: String = "default",
    @SerializedName("bg_images") val bgImages: List<String> = emptyList(),
    @SerializedName("bg_blur") val bgBlur: Int = 0
)

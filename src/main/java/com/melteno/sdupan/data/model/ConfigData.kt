/*
 * Groups the site, theme and app config; a missing section becomes a default object, not null.
 */
package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

data class ConfigData(
    @SerializedName("site") val site: SiteInfo = SiteInfo(),
    @SerializedName("theme") val theme: ThemeInfo = ThemeInfo(),
    @SerializedName("app") val app: AppMeta = AppMeta()
)

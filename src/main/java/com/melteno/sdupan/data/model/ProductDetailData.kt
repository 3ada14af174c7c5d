/*
 * Bundles a product with a ServerLine list and a DockerOption; absent JSON keys fall back to
 * default-constructed values.
 */
package com.melteno.sdupan.data.model

import com.google.gson.annotations.SerializedName

data class ProductDetailData(
    @SerializedName("product") val product: Product = Product(),
    @SerializedName("servers") val servers: List<ServerLine> = emptyList(),
    @SerializedName("docker") val docker: DockerOption = DockerOption()
)

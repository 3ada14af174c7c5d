/*
 * Keeps the product list in a state flow and fills it from the repository through launchState,
 * with refresh forcing a new fetch.
 */
package com.melteno.sdupan.ui.vm

import com.melteno.sdupan.data.model.ProductListData
import com.melteno.sdupan.data.repo.Repository
import kotlinx.coroutines.flow.MutableStateFlow

/** 产品列表；已有数据时只有 force 才会重新请求。 */
class ProductViewModel : BaseViewModel() {
    val state: MutableStateFlow<UiState<ProductListData>> = MutableStateFlow(UiState())

    fun load(force: Boolean = false) {
        // Null data means nothing has been loaded yet.
        if (!force && state.value.data != null) return
        launchState(state) { Repository.productList() }
    }

    fun refresh() = load(true)
}

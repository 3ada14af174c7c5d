/*
 * Gives every view model one shared tip stream and a helper that runs a suspend call and mirrors
 * its loading, data and error into a UiState flow.
 */
package com.melteno.sdupan.ui.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.melteno.sdupan.core.AppResult
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

/** One stream for every view model's tips; ProvideSharedViewModels shows them. */
private val toastBus = MutableSharedFlow<Toast>(extraBufferCapacity = 4)

abstract class BaseViewModel : ViewModel() {
    // Every instance points at the same top-level bus, so a tip from any view model reaches every
    // collector of toast.
    val _toast = toastBus
    val toast: SharedFlow<Toast> = _toast

    protected fun tip(msg: String, success: Boolean = true) {
        viewModelScope.launch { _toast.emit(Toast(msg, success)) }
    }

    protected fun <T> launchState(
        state: MutableStateFlow<UiState<T>>,
        block: suspend () -> AppResult<T>
    ) {
        viewModelScope.launch {
            // Sets loading and clears the old error but keeps the previous data visible while
            // block runs; a failure later keeps that data too.
            state.value = state.value.copy(loading = true, error = null)
            when (val r = block()) {
                is AppResult.Success -> state.value = UiState(loading = false, data = r.data)
                is AppResult.Failure -> state.value = state.value.copy(loading = false, error = r.message)
            }
        }
    }
}

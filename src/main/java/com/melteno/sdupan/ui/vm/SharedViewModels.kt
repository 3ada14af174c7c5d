/*
 * Creates four view models in one ViewModelStoreOwner and hands them to descendant composables
 * through static composition locals, so screens share the same instances. ProvideSharedViewModels
 * must wrap the content; the shared accessors read the local and fall back to a plain viewModel()
 * lookup when no provider is above them. It also shows each UserViewModel toast message as a short
 * Android toast.
 */
package com.melteno.sdupan.ui.vm

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel

/**
 * 各页面通过 CompositionLocal 复用同一 ViewModel 实例；未提供时为 null。
 */
val LocalUserViewModel = staticCompositionLocalOf<UserViewModel?> { null }
val LocalAuthViewModel = staticCompositionLocalOf<AuthViewModel?> { null }
val LocalHostViewModel = staticCompositionLocalOf<HostViewModel?> { null }
val LocalOrderViewModel = staticCompositionLocalOf<OrderViewModel?> { null }

/**
 * 在给定 owner 的 ViewModelStore 中创建共享 ViewModel，并通过 CompositionLocal 提供给 content。
 * 未传入 owner 时使用当前的 LocalViewModelStoreOwner。
 */
@Composable
fun ProvideSharedViewModels(
    owner: ViewModelStoreOwner = checkNotNull(LocalViewModelStoreOwner.current) {
        "ProvideSharedViewModels 需要一个 ViewModelStoreOwner"
    },
    content: @Composable () -> Unit,
) {
    // viewModel returns the instance already stored in the owner for this class, so recomposition
    // reuses it instead of creating a new one.
    val userVm: UserViewModel = viewModel(viewModelStoreOwner = owner)
    val authVm: AuthViewModel = viewModel(viewModelStoreOwner = owner)
    val hostVm: HostViewModel = viewModel(viewModelStoreOwner = owner)
    val orderVm: OrderViewModel = viewModel(viewModelStoreOwner = owner)
    val ctx = LocalContext.current
    // Keyed on Unit, collection starts once when the provider enters composition, is cancelled
    // when it leaves, and keeps the context captured then.
    LaunchedEffect(Unit) {
        userVm.toast.collect { android.widget.Toast.makeText(ctx, it.msg, android.widget.Toast.LENGTH_SHORT).show() }
    }
    CompositionLocalProvider(
        LocalUserViewModel provides userVm,
        LocalAuthViewModel provides authVm,
        LocalHostViewModel provides hostVm,
        LocalOrderViewModel provides orderVm,
    ) {
        content()
    }
}

/**
 * Without a provider, viewModel() uses the current LocalViewModelStoreOwner, which can hold a
 * different instance than the shared one.
 */
@Composable
fun sharedUserViewModel(): UserViewModel = LocalUserViewModel.current
    ?: viewModel()

@Composable
fun sharedAuthViewModel(): AuthViewModel = LocalAuthViewModel.current
    ?: viewModel()

@Composable
fun sharedHostViewModel(): HostViewModel = LocalHostViewModel.current
    ?: viewModel()

@Composable
fun sharedOrderViewModel(): OrderViewModel = LocalOrderViewModel.current
    ?: viewModel()

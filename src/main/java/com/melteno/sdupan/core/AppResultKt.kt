/*
 * Chainable helpers on AppResult: onSuccess and onFailure run the callback only for their own case
 * and return the same result; requireData turns a success holding null into a failure.
 */
@file:JvmName("AppResultKt")

package com.melteno.sdupan.core

fun <T> AppResult<T>.onSuccess(block: (T) -> Unit): AppResult<T> {
    if (this is AppResult.Success) block(data)
    return this
}

fun <T> AppResult<T>.onFailure(block: (String) -> Unit): AppResult<T> {
    if (this is AppResult.Failure) block(message)
    return this
}

/** 成功但数据为 null 时转为失败. */
fun <T> AppResult<T?>.requireData(): AppResult<T> = when (this) {
    is AppResult.Success -> {
        val value = data
        if (value != null) AppResult.Success(value) else AppResult.Failure("服务端返回数据为空")
    }
    is AppResult.Failure -> this
}

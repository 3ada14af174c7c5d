/*
 * Result type: Success carries data; Failure carries a message and a code that defaults to -1.
 */
package com.melteno.sdupan.core

sealed class AppResult<out T> {
    data class Success<T>(val data: T) : AppResult<T>()
    data class Failure(val message: String, val code: Int = -1) : AppResult<Nothing>()
}

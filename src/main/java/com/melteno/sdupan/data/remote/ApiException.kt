package com.melteno.sdupan.data.remote

/** 业务 / 守卫异常：携带 code 与可读的 msg。 */
class ApiException(val code: Int, override val message: String) : Exception(message)

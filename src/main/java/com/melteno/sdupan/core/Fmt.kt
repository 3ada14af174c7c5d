/*
 * Builds display strings: money with two decimals, counts with grouping, and Chinese messages for
 * HTTP and host state codes; a null number formats as zero.
 */
package com.melteno.sdupan.core

/** 格式化工具. */
object Fmt {
    fun money(v: Double?): String = "¥" + "%.2f".format(v ?: 0.0)
    fun moneyPlain(v: Double?): String = "%.2f".format(v ?: 0.0)
    fun num(v: Int?): String = "%,d".format(v ?: 0)

    /** 将 HTTP 状态码转为用户可读的错误提示. */
    fun httpError(code: Int, fallback: String = "服务异常（HTTP $code）"): String = when {
        code == 429 -> "操作太频繁，已触发限流保护，请稍后下拉刷新重试"
        code == 456 -> "请求被站点防护拦截（HTTP 456），请稍后重试；若反复出现请联系管理员将接口加入白名单"
        code == 403 -> "请求被服务器拒绝（HTTP 403），请稍后重试"
        code == 404 -> "接口不存在（HTTP 404），请检查后台地址或升级 App"
        // Every 5xx code gets this generic message; unlisted codes such as 401 get the fallback,
        // which embeds the code by default.
        code in 500 until 600 -> "服务器异常（HTTP $code），请稍后重试"
        else -> fallback
    }

    /** 安全处理 null 字符串. */
    fun safe(v: String?): String = v ?: ""

    /** 主机状态码映射为展示文本. */
    fun hostStateText(state: String?): String = when (state) {
        "0" -> "待开通"
        "1" -> "运行中"
        "2" -> "已暂停"
        "3" -> "已终止"
        else -> "未知"
    }
}

/*
 * Plain JUnit checks of Fmt's HTTP error, money and host-state text, and of AppResult's
 * requireData, onSuccess and onFailure helpers.
 */
package com.melteno.sdupan.core

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class CoreRulesTest {
    /**
     * 429 has its own text, 503 falls in the server range, and 200 reaches the generic text.
     */
    @Test fun httpErrorMapsExactCodesThenTheServerRangeThenTheFallback() {
        assertTrue(Fmt.httpError(429).contains("限流"))
        assertEquals("服务器异常（HTTP 503），请稍后重试", Fmt.httpError(503))
        assertEquals("服务异常（HTTP 200）", Fmt.httpError(200))
    }

    @Test fun nullsAndUnknownStatesFormatSafely() {
        assertEquals("¥0.00", Fmt.money(null))
        assertEquals("运行中", Fmt.hostStateText("1"))
        assertEquals("未知", Fmt.hostStateText("9"))
    }

    @Test fun resultHelpers() {
        // A Success holding null becomes a Failure.
        assertEquals(AppResult.Failure("服务端返回数据为空"), AppResult.Success<String?>(null).requireData())
        var seen = ""
        AppResult.Failure("boom").onSuccess { seen = "ok" }.onFailure { seen = it }
        assertEquals("boom", seen)
    }
}

package com.melteno.sdupan.ui.screens

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.melteno.sdupan.session.SessionStore
import com.melteno.sdupan.ui.theme.SdupanTheme
import com.melteno.sdupan.ui.theme.accentPresetOf
import com.melteno.sdupan.ui.vm.ProvideSharedViewModels
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ThemeSettingTest {
    @get:Rule val rule = createComposeRule()

    @Test fun themeChoicesAreStored() {
        rule.setContent {
            val nav = rememberNavController()
            SdupanTheme { ProvideSharedViewModels {
                NavHost(nav, "theme_setting") { composable("theme_setting") { ThemeSettingScreen(nav) } }
            } }
        }
        // 色块是名字上方的圆点，点名字本身不生效
        val label = rule.onNodeWithText("蓝色").fetchSemanticsNode().boundsInRoot
        rule.onRoot().performTouchInput { click(Offset(label.center.x, label.top - 20.dp.toPx())) }
        for (pill in listOf("大圆角", "深色")) {
            rule.onNode(hasScrollAction()).performScrollToNode(hasText(pill))
            rule.onNodeWithText(pill).performClick()
        }
        rule.waitForIdle()
        assertEquals("蓝色", accentPresetOf(SessionStore.accent).name)
        assertFalse(SessionStore.dynamicColor)
        assertEquals("dark", SessionStore.themeMode)
        assertEquals("large", SessionStore.radius)
    }
}

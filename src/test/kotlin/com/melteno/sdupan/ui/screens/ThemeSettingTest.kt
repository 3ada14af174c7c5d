package com.melteno.sdupan.ui.screens

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import com.melteno.sdupan.MainActivity
import com.melteno.sdupan.StandInRule
import com.melteno.sdupan.session.SessionStore
import com.melteno.sdupan.ui.theme.Blue
import com.melteno.sdupan.ui.theme.accentPresetOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** J29: theme choices are stored, and MainActivity applies them. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1000dp")
class ThemeSettingTest {
    @get:Rule val ui = createEmptyComposeRule()
    @get:Rule(order = 1) val server = StandInRule()

    /**
     * Redraws the whole decor view on every call, so each read sees the current frame; x and y are
     * pixels in the decor view.
     */
    private fun ActivityScenario<MainActivity>.pixel(x: Float, y: Float): Color {
        // Filled inside onActivity, which runs on the main thread and returns only after the block
        // has run.
        var argb = 0
        onActivity {
            val v = it.window.decorView
            val bmp = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888).also { b -> v.draw(Canvas(b)) }
            argb = bmp.getPixel(x.toInt(), y.toInt())
        }
        return Color(argb)
    }

    @Test fun themeChoicesAreStoredAndApplied() {
        // use closes the scenario when the block ends, even if an assertion fails.
        ActivityScenario.launch(MainActivity::class.java).use { app ->
            ui.onAllNodesWithText("我的").onLast().performClick()
            // 这一行滚到底部时压在底栏下面，点按会落在底栏上
            ui.onNodeWithText("个性化主题").performScrollTo().performSemanticsAction(SemanticsActions.OnClick)
            // Pixels per dp, used to turn the dp offsets below into pixels.
            val dp = ui.onRoot().fetchSemanticsNode().layoutInfo.density.density
            // 色块是名字上方的圆点，点名字本身不生效
            val label = ui.onNodeWithText("蓝色").fetchSemanticsNode().boundsInRoot
            // Touches 20dp above the label's top edge, where the colour dot sits.
            ui.onRoot().performTouchInput { click(Offset(label.center.x, label.top - 20 * dp)) }
            ui.waitForIdle()
            // The stored accent maps back to the blue preset, and dynamic colour is off, so the
            // preset is what the theme uses.
            assertEquals("蓝色", accentPresetOf(SessionStore.accent).name)
            assertFalse(SessionStore.dynamicColor)
            // 顶部预览条用的是 MainActivity 交给主题的强调色
            val header = ui.onNodeWithText("打造属于你的专属界面").fetchSemanticsNode().boundsInRoot
            // 52dp below the header's bottom, at its centre, the preview strip must be exactly
            // Blue.
            assertEquals(Blue.toArgb(), app.pixel(header.center.x, header.bottom + 52 * dp).toArgb())
            // At the same height but 4dp from the left edge lies the page background, which is
            // light (luminance above 0.5) before dark mode.
            assertTrue(app.pixel(4 * dp, header.bottom + 52 * dp).luminance() > 0.5f)

            for (pill in listOf("大圆角", "深色")) {
                // Each pill is scrolled into view before it is clicked, since it may lie below the
                // fold.
                ui.onNode(hasScrollAction()).performScrollToNode(hasText(pill))
                ui.onNodeWithText(pill).performClick()
            }
            ui.waitForIdle()
            // Compared as one pair, so a failure shows both stored values together.
            assertEquals("large" to "dark", SessionStore.radius to SessionStore.themeMode)
            // 深色模式：页面底色变暗
            assertTrue(app.pixel(4 * dp, header.bottom + 52 * dp).luminance() < 0.2f)
        }
    }
}

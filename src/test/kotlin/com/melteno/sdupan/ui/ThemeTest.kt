/*
 * Exercises theme helpers and two shared components under Robolectric with native graphics, so
 * drawing produces real pixels. accentPresetOf is called directly. The other tests compose content
 * with the compose rule, wait for idle, and then read CompositionLocal values, rendered pixels or
 * click callbacks. GlassCard's corner rounding is checked by drawing the host view into a bitmap
 * and sampling pixels inside each card's bounds.
 */
package com.melteno.sdupan.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.unit.dp
import com.melteno.sdupan.ui.components.GlassCard
import com.melteno.sdupan.ui.components.LiquidBottomBar
import com.melteno.sdupan.ui.components.LiquidTab
import com.melteno.sdupan.ui.theme.AccentPresets
import com.melteno.sdupan.ui.theme.DarkTextPrimary
import com.melteno.sdupan.ui.theme.LocalCornerScale
import com.melteno.sdupan.ui.theme.LocalTextPrimary
import com.melteno.sdupan.ui.theme.SdupanTheme
import com.melteno.sdupan.ui.theme.TextPrimary
import com.melteno.sdupan.ui.theme.accentPresetOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ThemeTest {
    @get:Rule val rule = createComposeRule()

    @Test fun accentPresetOfMatchesHexOrFallsBackToFirst() {
        // The input with a leading space must still resolve to the preset named 蓝色. A hex that
        // matches no preset gets the first entry of AccentPresets.
        assertEquals("蓝色", accentPresetOf(" #3b82f6").name)
        assertEquals(AccentPresets.first(), accentPresetOf("#123456"))
    }

    @Test fun textColoursFollowDarkMode() {
        val seen = mutableMapOf<Boolean, Color>()
        rule.setContent {
            // Both themes are composed in one pass, and each records the LocalTextPrimary it sees
            // in the map, keyed by its darkTheme value.
            for (dark in listOf(false, true)) SdupanTheme(darkTheme = dark) { seen[dark] = LocalTextPrimary.current }
        }
        rule.waitForIdle()
        assertEquals(TextPrimary, seen[false])
        assertEquals(DarkTextPrimary, seen[true])
    }

    @Test fun cornerScaleReachesGlassCardShape() {
        lateinit var view: View
        rule.setContent {
            view = LocalView.current
            Row(Modifier.background(Color.Black)) {
                // Two cards sit side by side on black, one with LocalCornerScale 0 and one with 1.
                // The Float is formatted into the tag, so the tags become "card0.0" and "card1.0".
                for (scale in listOf(0f, 1f)) CompositionLocalProvider(LocalCornerScale provides scale) {
                    GlassCard(Modifier.testTag("card$scale")) { Box(Modifier.size(80.dp)) }
                }
            }
        }
        rule.waitForIdle()
        // Draws the whole composed view into an ARGB bitmap after idle, so pixels can be sampled
        // at the cards' root-relative bounds.
        val bmp = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
        // 卡片左上角内一像素：倍率 0 时是卡片底色，倍率 1 时圆角外露出黑底
        fun corner(tag: String) = rule.onNodeWithTag(tag).fetchSemanticsNode().boundsInRoot.let {
            // Offsets by two pixels from the card's top-left and returns only the red channel, 0
            // to 255.
            android.graphics.Color.red(bmp.getPixel(it.left.toInt() + 2, it.top.toInt() + 2))
        }
        // Above 128 means the card's own fill is drawn there. Below 25 means the black background
        // shows through the rounded corner.
        assertTrue(corner("card0.0") > 128)
        assertTrue(corner("card1.0") < 25)
    }

    @Test fun tapOnTabSelectsItsIndex() {
        var picked = -1
        // The three tabs share the Home icon and differ only by label. Clicking the third label
        // must pass index 2 to onSelect.
        val tabs = listOf("首页", "服务", "订单").map { LiquidTab(it, it, Icons.Filled.Home, Icons.Filled.Home) }
        rule.setContent { LiquidBottomBar(tabs = tabs, selected = 0, onSelect = { picked = it }) }
        rule.onNodeWithText("订单").performClick()
        rule.waitForIdle()
        assertEquals(2, picked)
    }
}

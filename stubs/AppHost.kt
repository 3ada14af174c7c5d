/*
 * Stand-in for the phone: Robolectric hosts the app (SdupanApplication, then MainActivity, sdk 35,
 * native graphics) against the stand-in panel (StandIn), and typed lines on standard input act as a
 * phone's touches. It does the host's part only; every screen, view model and request is the app's own.
 * While a dialog (or a menu) shows, the lines act on it, as a phone's touches reach the top window.
 *   tap <text>   touch the first thing showing that text (or content description); one below or above
 *                the fold is scrolled into view first, as a user swipes to it
 *   touch <x> <y>  touch that point of the screen (pixels of a shot), for what shows no text (an icon)
 *   type <text>  type into the focused field
 *   clear        empty the focused field (the keyboard's clear)
 *   swipe up|down  scroll the page by a swipe
 *   swipe left|right  scroll the innermost row on screen that scrolls sideways
 *   back         the system back
 *   shot <file>  the screen as a PNG
 *   texts        what the screen shows (a toast is printed when one shows)
 *   quit
 * The app's main-thread clock (its delays, its polls) keeps up with the wall clock, as a phone's does.
 * Started by ./start (see README).
 */
package com.melteno.sdupan.stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.os.Looper
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManagerGlobal
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.swipeRight
import androidx.compose.ui.test.swipeUp
import androidx.core.view.children
import androidx.test.core.app.ActivityScenario
import com.melteno.sdupan.MainActivity
import com.melteno.sdupan.session.SessionStore
import java.io.File
import java.time.Duration
import java.util.logging.Level
import java.util.logging.Logger
import kotlin.system.exitProcess
import org.junit.Rule
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// 320dp wide: on a wider screen a wrap-content window (a dialog) is measured first at
// config_prefDialogWidth (320dp) and again wider, and a dialog whose text fields need more than
// that never settles in Compose under Robolectric.
@Config(qualifiers = "w320dp-h693dp-xhdpi")
class AppHost {
    @get:Rule val ui = createEmptyComposeRule()

    @Test fun run() {
        Logger.getLogger("").level = Level.WARNING
        val server = StandIn.start()
        SessionStore.baseUrl = server.baseUrl
        ActivityScenario.launch(MainActivity::class.java).use { phone ->
            settle()
            println("ready: the app runs against ${server.baseUrl}; tap/touch/type/clear/swipe/back/shot/texts/quit")
            val input = System.`in`.bufferedReader()
            var toasts = ShadowToast.shownToastCount()
            while (true) {
                print("> "); System.out.flush()
                val line = input.readLine()?.trim() ?: break
                val cmd = line.substringBefore(' ')
                val arg = line.substringAfter(' ', "")
                try {
                    when (cmd) {
                        "tap" -> tap(arg)
                        "type" -> node(focused()).performTextInput(arg)
                        "clear" -> node(focused()).performTextClearance()
                        "swipe" -> swipe(arg)
                        "touch" -> touch(arg.split(' ').map { it.toFloat() })
                        "back" -> topWindow().let { w ->
                            if (w !== windows().first()) listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { w.dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_BACK)) }
                            else phone.onActivity { it.onBackPressedDispatcher.onBackPressed() }
                        }
                        "shot" -> phone.onActivity { a -> shot(a.window.decorView, File(arg)) }
                        "texts" -> texts(topRoot()).forEach(::println)
                        "quit" -> break
                        "" -> {}
                        else -> println("? tap <text> | touch <x> <y> | type <text> | clear | swipe up|down|left|right | back | shot <file.png> | texts | quit")
                    }
                    settle()
                    if (ShadowToast.shownToastCount() > toasts) {
                        toasts = ShadowToast.shownToastCount(); println("(toast) ${ShadowToast.getTextOfLatestToast()}")
                    }
                } catch (e: Throwable) {
                    println("! ${e.message?.lineSequence()?.firstOrNull()}")
                }
            }
        }
        server.close()
    }

    /**
     * Touches the first match on screen that takes touches (a button, a field: itself or what holds it), else the
     * first on screen. A match only below or above the fold (not beside it, where the root's other tabs lie) is
     * scrolled into view first; so is an item a scrolling list has not composed yet.
     */
    private fun tap(text: String) {
        val matcher = hasText(text) or hasContentDescription(text)
        val screen = topRoot().boundsInRoot
        fun touchable(n: SemanticsNode) = generateSequence(n) { it.parent }
            .firstOrNull { SemanticsActions.OnClick in it.config || SemanticsActions.SetText in it.config }
        fun onScreen() = all(matcher).filter { ((touchable(it) ?: it).boundsInRoot).overlaps(screen) }
        if (onScreen().isEmpty()) {
            val folded = all(matcher).firstOrNull { it.boundsInRoot.left < screen.right && it.boundsInRoot.right > screen.left }
            if (folded != null) node(folded).performScrollTo()
            else all(hasScrollToNodeAction()).filter { SemanticsProperties.VerticalScrollAxisRange in it.config }
                .firstOrNull { runCatching { node(it).performScrollToNode(matcher) }.isSuccess }
            ui.waitForIdle()
        }
        val found = onScreen()
        val target = found.firstNotNullOfOrNull(::touchable) ?: found.firstOrNull() ?: throw AssertionError("nothing shows \"$text\"")
        centre(target)
        node(target).performClick()
    }

    /** A user swipes what lies near the top or bottom of a page (under the tab bar, say) towards the middle before touching it. */
    private fun centre(n: SemanticsNode) {
        val page = generateSequence(n.parent) { it.parent }
            .firstOrNull { SemanticsProperties.VerticalScrollAxisRange in it.config && SemanticsActions.ScrollBy in it.config } ?: return
        val view = page.boundsInRoot
        val y = n.boundsInRoot.center.y
        if (y < view.top + view.height / 4 || y > view.bottom - view.height / 4) {
            node(page).performSemanticsAction(SemanticsActions.ScrollBy) { it(0f, y - view.center.y) }
            ui.waitForIdle()
        }
    }

    /** Swipes the largest page on screen that scrolls up and down, or the innermost row that scrolls sideways. */
    private fun swipe(way: String) {
        val screen = topRoot().boundsInRoot
        val sideways = way == "left" || way == "right"
        val page = all(SemanticsMatcher.keyIsDefined(
            if (sideways) SemanticsProperties.HorizontalScrollAxisRange else SemanticsProperties.VerticalScrollAxisRange))
            .filter { it.boundsInRoot.overlaps(screen) }
            .sortedBy { it.boundsInRoot.width * it.boundsInRoot.height }
            .let { if (sideways) it.firstOrNull() else it.lastOrNull() } ?: throw AssertionError("nothing here scrolls")
        node(page).performTouchInput {
            when (way) { "down" -> swipeDown(); "left" -> swipeLeft(); "right" -> swipeRight(); else -> swipeUp() }
        }
    }

    /** A touch at a point of the screen, in the top window (where [origin] put it). */
    private fun touch(xy: List<Float>) {
        val root = topRoot()
        val at = origin(topWindow(), windows().first())
        node(root).performTouchInput {
            click(Offset(xy[0] - at.left - root.boundsInWindow.left, xy[1] - at.top - root.boundsInWindow.top))
        }
    }

    /** The top window's root: a menu's, else a dialog's, else the activity's. */
    private fun topRoot(): SemanticsNode = composeIn(topWindow())!!.semanticsOwner.unmergedRootSemanticsNode

    private fun composeIn(v: View): ViewRootForTest? = v as? ViewRootForTest ?: (v as? ViewGroup)?.children?.firstNotNullOfOrNull(::composeIn)

    private fun rootOf(n: SemanticsNode) = generateSequence(n) { it.parent }.last()

    /** What [matcher] finds in the top window. */
    private fun all(matcher: SemanticsMatcher): List<SemanticsNode> {
        val top = topRoot().id
        return ui.onAllNodes(matcher, useUnmergedTree = true).fetchSemanticsNodes().filter { rootOf(it).id == top }
    }

    private fun focused() = all(isFocused()).firstOrNull() ?: throw AssertionError("no field has the focus: tap one first")

    private fun node(n: SemanticsNode) = ui.onNode(SemanticsMatcher("node ${n.id}") { it.id == n.id }, useUnmergedTree = true)

    /** The app's windows, bottom first: the activity's, then any dialog, menu or text handle over it. */
    private fun windows() = WindowManagerGlobal.getInstance().windowViews.filter { it.isShown }

    /** The top window that takes touches and keys: a text field's handle is a window over the page that takes no focus. */
    private fun topWindow() = windows().last { (it.layoutParams as WindowManager.LayoutParams).flags and WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE == 0 }

    /** Where window [w] lies on [screen]: its gravity puts it there, as the window manager does. */
    private fun origin(w: View, screen: View) = Rect().also { at ->
        val lp = w.layoutParams as WindowManager.LayoutParams
        Gravity.apply(lp.gravity, w.width, w.height, Rect(0, 0, screen.width, screen.height), lp.x, lp.y, at)
    }

    /** The screen as a PNG: each window where it lies, a dialog's dimmed backdrop under it. */
    private fun shot(screen: View, file: File) {
        val bmp = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        for (w in windows()) {
            val lp = w.layoutParams as WindowManager.LayoutParams
            if (w !== screen && lp.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) {
                canvas.drawColor(Color.argb((lp.dimAmount * 255).toInt(), 0, 0, 0))
            }
            val at = origin(w, screen)
            canvas.save(); canvas.translate(at.left.toFloat(), at.top.toFloat()); w.draw(canvas); canvas.restore()
        }
        file.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private var clock = System.currentTimeMillis()

    /** Lets requests answer and the screen redraw, as a user waits a moment after each touch; the main thread's clock catches up with the wall clock. */
    private fun settle() = repeat(8) {
        ui.waitForIdle(); Thread.sleep(120)
        val now = System.currentTimeMillis()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - clock)); clock = now
    }

    private fun texts(node: SemanticsNode): List<String> =
        (node.config.getOrNull(SemanticsProperties.EditableText)?.let { listOf("[$it]") }
            ?: node.config.getOrNull(SemanticsProperties.Text)?.map { it.text }.orEmpty()) +
            node.children.flatMap(::texts)

    companion object {
        @JvmStatic fun main(args: Array<String>) {
            val result = JUnitCore().run(AppHost::class.java)
            result.failures.forEach { System.err.println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}

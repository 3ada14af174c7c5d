/*
 * Stand-in for the phone: Robolectric hosts the app (SdupanApplication, then MainActivity, sdk 35,
 * native graphics) against the stand-in panel (StandIn), and typed lines on standard input act as a
 * phone's touches. It does the host's part only; every screen, view model and request is the app's own.
 *   tap <text>   touch the first thing showing that text (or content description)
 *   type <text>  type into the focused field
 *   back         the system back
 *   shot <file>  the screen as a PNG
 *   texts        what the screen shows (a toast is printed when one shows)
 *   quit
 * Started by ./start (see README).
 */
package com.melteno.sdupan.stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.melteno.sdupan.MainActivity
import com.melteno.sdupan.session.SessionStore
import java.io.File
import java.util.logging.Level
import java.util.logging.Logger
import kotlin.system.exitProcess
import org.junit.Rule
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class AppHost {
    @get:Rule val ui = createEmptyComposeRule()

    @Test fun run() {
        Logger.getLogger("").level = Level.WARNING
        val server = StandIn.start()
        SessionStore.baseUrl = server.baseUrl
        ActivityScenario.launch(MainActivity::class.java).use { phone ->
            settle()
            println("ready: the app runs against ${server.baseUrl}; tap/type/back/shot/texts/quit")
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
                        "type" -> ui.onNode(isFocused()).performTextInput(arg)
                        "back" -> phone.onActivity { it.onBackPressedDispatcher.onBackPressed() }
                        "shot" -> phone.onActivity { a ->
                            val v = a.window.decorView
                            val bmp = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
                            v.draw(Canvas(bmp))
                            File(arg).outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
                        }
                        "texts" -> texts(ui.onRoot(useUnmergedTree = true).fetchSemanticsNode()).forEach(::println)
                        "quit" -> break
                        "" -> {}
                        else -> println("? tap <text> | type <text> | back | shot <file.png> | texts | quit")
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

    /** Touches the first match on screen that something takes touches for (a button, a field), else the first on screen. */
    private fun tap(text: String) {
        val screen = ui.onRoot(useUnmergedTree = true).fetchSemanticsNode().boundsInRoot
        val found = ui.onAllNodes(hasText(text) or hasContentDescription(text), useUnmergedTree = true).fetchSemanticsNodes()
            .filter { it.boundsInRoot.overlaps(screen) }
        val target = found.firstOrNull { n ->
            generateSequence(n) { it.parent }.any { SemanticsActions.OnClick in it.config || SemanticsActions.SetText in it.config }
        } ?: found.firstOrNull() ?: throw AssertionError("nothing shows \"$text\"")
        ui.onNode(SemanticsMatcher("node ${target.id}") { it.id == target.id }, useUnmergedTree = true).performClick()
    }

    /** Lets requests answer and the screen redraw, as a user waits a moment after each touch. */
    private fun settle() = repeat(8) { ui.waitForIdle(); Thread.sleep(120) }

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

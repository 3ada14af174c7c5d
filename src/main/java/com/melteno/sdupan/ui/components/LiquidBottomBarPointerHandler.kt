/*
 * Turns raw touches on the bottom bar into tab selection, either by tapping a tab or by dragging
 * across tabs after a short slop or a long press. Each gesture reads the current fraction from
 * liveFraction, writes the drag position into dragFraction and a lateral lean into
 * panelOffsetTarget, and reports the chosen index through liveSelect. Press and scale feedback
 * runs in coroutines launched on the shared scope. The state objects are shared with the caller,
 * which reads them while drawing.
 */
package com.melteno.sdupan.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.SpringSpec
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/** 底栏指针输入处理——点按/长按拖动选中、液面跟手，以及按下/释放行为。
 *  这里不含像素级绘制，只处理点击、长按、拖动相关逻辑。 */
internal class LiquidBottomBarPointerHandler(
    private val liveFraction: () -> Float,
    private val scope: CoroutineScope,
    private val tabs: List<LiquidTab>,
    private val lastIndex: Int,
    private val density: Float,
    private val draggingNow: MutableState<Boolean>,
    private val spot: MutableState<Offset>,
    private val spotVisible: MutableFloatState,
    private val pressAnim: Animatable<Float, AnimationVector1D>,
    private val pressSpec: SpringSpec<Float>,
    private val sxAnim: Animatable<Float, AnimationVector1D>,
    private val sxSpec: SpringSpec<Float>,
    private val syAnim: Animatable<Float, AnimationVector1D>,
    private val sySpec: SpringSpec<Float>,
    private val dragFraction: MutableFloatState,
    private val panelOffsetTarget: MutableFloatState,
    private val dragReleaseTarget: MutableFloatState,
    private val liveSelect: State<(Int) -> Unit>,
) {
    /**
     * Never returns on its own. Each pass of the outer loop handles one gesture from first down to
     * release or loss of the pointer, then resets the shared state.
     */
    suspend fun handle(pointerScope: PointerInputScope) {
        // Thresholds are raw pixels and are not scaled by density. The long-press delay is in
        // milliseconds.
        val activatePx = 4f
        val didDragPx = 3f
        val longPressMs = 200L
        // Written by the timer coroutine and polled here, so it must be reset at the start of
        // every gesture.
        val longPressed = mutableStateOf(false)
        pointerScope.awaitPointerEventScope {
            while (true) {
                val down = awaitFirstDown(requireUnconsumed = true)
                down.consume()
                val startX = down.position.x
                val startY = down.position.y
                // Drags are relative to the fraction at drag start, so this is read again whenever
                // dragging actually begins.
                var startFrac = liveFraction()
                var didDrag = false
                var dragging = false
                var pressedShown = false
                longPressed.value = false
                // Launched on the outer scope rather than inside the pointer scope, so it keeps
                // running while this loop is suspended waiting for events.
                val longPressJob = scope.launch {
                    longPressTimer(longPressMs, longPressed)
                }
                while (true) {
                    // The 16 ms timeout lets the loop poll the long-press flag while the finger is
                    // still. Without it, a stationary long press would not enter drag mode until
                    // the next pointer event.
                    val evt = withTimeoutOrNull(16) { awaitPointerEvent() }
                    if (evt == null) {
                        if (longPressed.value && !dragging) {
                            dragging = true
                            startFrac = liveFraction()
                            draggingNow.value = true
                        }
                        continue
                    }
                    // If the original pointer is missing from the event, the gesture ends through
                    // the cleanup below without selecting anything.
                    val change = evt.changes.firstOrNull { it.id == down.id } ?: break
                    val dx = change.position.x - startX
                    val dy = change.position.y - startY
                    if (!dragging) {
                        if (longPressed.value) {
                            dragging = true
                            startFrac = liveFraction()
                            draggingNow.value = true
                        } else if (kotlin.math.abs(dx) >= activatePx || kotlin.math.abs(dy) >= activatePx) {
                            dragging = true
                            startFrac = liveFraction()
                            draggingNow.value = true
                            longPressJob.cancel()
                        }
                    }
                    change.consume()
                    // Feedback starts on the first event after the down, not at the down itself.
                    // The spot is placed at the touch origin.
                    if (!pressedShown) {
                        pressedShown = true
                        spot.value = Offset(startX, startY)
                        spotVisible.floatValue = 0.15f
                        scope.launch { animatePressedIn(pressAnim, pressSpec) }
                        scope.launch { animateScaleXUp(sxAnim, sxSpec) }
                        scope.launch { animateScaleYUp(syAnim, sySpec) }
                    }
                    if (dragging) {
                        if (kotlin.math.abs(dx) > didDragPx) didDrag = true
                        val tabW = size.width.toFloat() / tabs.size
                        if (tabW > 0f) {
                            // Example: width 400 with 4 tabs gives tabW 100. With startFrac 1 and
                            // dx 150 the result is 2.5, clamped to 0..lastIndex.
                            dragFraction.floatValue = (startFrac + dx / tabW).coerceIn(0f, lastIndex.toFloat())
                            // 液面跟手：拖得越远偏移越大（上限 4 × density）
                            val t = (dx / (tabs.size * tabW)).coerceIn(-1f, 1f)
                            // Ease-out curve 1-(1-|t|)². With t=0.5, swell is 0.75 and the offset
                            // is 3×density. The full 4×density needs dx equal to the bar width.
                            val swell = 1f - (1f - kotlin.math.abs(t)) * (1f - kotlin.math.abs(t))
                            panelOffsetTarget.floatValue = kotlin.math.sign(t) * 4f * swell * density
                        }
                    }
                    if (!change.pressed) {
                        longPressJob.cancel()
                        val tabW = size.width.toFloat() / tabs.size
                        if (dragging && tabW > 0f) {
                            // 松手吸附到最近的标签
                            val target = dragFraction.floatValue.roundToInt().coerceIn(0, lastIndex)
                            dragFraction.floatValue = target.toFloat()
                            dragReleaseTarget.floatValue = target.toFloat()
                            liveSelect.value(target)
                        } else if (tabW > 0f) {
                            // A tap picks the tab under the down position, not the release point.
                            // With startX 250 and tabW 100 the index is 2.
                            val tappedIndex = (startX / tabW).toInt().coerceIn(0, lastIndex)
                            liveSelect.value(tappedIndex)
                        }
                        break
                    }
                }
                // The gesture can also end by the pointer leaving the event; the timer must not
                // outlive it and mark the next touch as a long press.
                longPressJob.cancel()
                // The reset animations run after every gesture, including one that ended because
                // the pointer was lost.
                scope.launch { animatePressedOut(pressAnim, pressSpec) }
                scope.launch { animateScaleXReset(sxAnim, sxSpec) }
                scope.launch { animateScaleYReset(syAnim, sySpec) }
                scope.launch { spotHideEffect(spotVisible) }
                draggingNow.value = false
                // 松手：液面回零
                panelOffsetTarget.floatValue = 0f
            }
        }
    }
}

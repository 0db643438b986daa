/*
 * UI tests drive PullRefresh with touch gestures on a 40-row LazyColumn. They check the list's top
 * position, the number of onRefresh calls, the values passed to a custom indicator and the colors
 * on screen. onRefresh sets the snapshot-backed refreshing flag, which each composition passes to
 * rememberPullRefreshState. A test sets the flag to false to end a refresh.
 */
package com.oblevia.pullrefresh

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.assertTopPositionInRootIsEqualTo
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.unit.dp
import kotlin.math.abs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test

class PullRefreshTest {
    @get:Rule
    val rule = createComposeRule()

    private var refreshing by mutableStateOf(false)
    private var refreshCalls = 0
    private val onRefresh = { refreshCalls++; refreshing = true }

    @Composable
    private fun List() = LazyColumn(Modifier.fillMaxSize().testTag("list")) {
        items(40) { Box(Modifier.fillMaxWidth().height(50.dp)) }
    }

    /**
     * With no distance, swipeDown runs from the list's top to its bottom, far enough to pass the
     * trigger; otherwise the drag goes down from the center by distance pixels.
     */
    private fun swipe(distance: Float? = null) = rule.onNodeWithTag("list").performTouchInput {
        if (distance == null) swipeDown() else swipeDown(centerY, centerY + distance)
    }

    private fun assertListTop(top: Int) = rule.onNodeWithTag("list").assertTopPositionInRootIsEqualTo(top.dp)

    @Test
    fun pullPastTriggerRefreshesAndSettles() {
        rule.setContent { PullRefresh(rememberPullRefreshState(refreshing), onRefresh) { List() } }
        swipe()
        rule.waitForIdle()
        assertEquals(1, refreshCalls)
        // The content settles 60dp down while refreshing stays true.
        assertListTop(60)
        // A pull while refreshing does not call onRefresh again.
        swipe()
        rule.waitForIdle()
        assertEquals(1, refreshCalls)
        refreshing = false
        // Clearing refreshing restarts the settle effect, which moves the list back to 0.
        assertListTop(0)
    }

    @Test
    fun shortPullSpringsBackWithoutRefresh() {
        rule.setContent { PullRefresh(rememberPullRefreshState(refreshing), onRefresh) { List() } }
        // 80dp stays under the 120dp trigger, so on release the list springs back without a call.
        swipe(with(rule.density) { 80.dp.toPx() })
        assertListTop(0)
        assertEquals(0, refreshCalls)
    }

    @Test
    fun disabledPullDoesNothing() {
        rule.setContent {
            PullRefresh(rememberPullRefreshState(refreshing), onRefresh, pullEnabled = false) { List() }
        }
        swipe()
        assertListTop(0)
        assertEquals(0, refreshCalls)
    }

    @Test
    fun swipeModeKeepsContentInPlace() {
        rule.setContent {
            // The refresh still fires, but the content offset stays 0 and only the indicator
            // moves.
            PullRefresh(rememberPullRefreshState(refreshing), onRefresh, swipeMode = true) { List() }
        }
        swipe()
        rule.waitForIdle()
        assertEquals(1, refreshCalls)
        assertListTop(0)
    }

    @Test
    fun customIndicatorFollowsHeldDrag() {
        val seen = mutableListOf<Pair<Float, Boolean>>()
        var maxPx = 0f
        rule.setContent {
            maxPx = with(rule.density) { 240.dp.toPx() }
            PullRefresh(
                rememberPullRefreshState(false), {},
                refreshingIndicator = { offset, _, _, pulling -> seen += offset to pulling },
            ) { List() }
        }
        rule.onNodeWithTag("list").performTouchInput {
            down(center)
            // The two 60px steps stay under the max, the 2000px step is clamped to it, and the
            // -100px step is taken back through onPreScroll.
            for (dy in listOf(60f, 60f, 2000f, -100f)) moveBy(Offset(0f, dy), 50)
            advanceEventTime(50)
            up()
        }
        rule.waitForIdle()
        val pulled = seen.filter { it.second }.map { it.first }
        // Follows the finger down, stops at the max, and follows it back up.
        assertEquals(listOf(pulled[0], pulled[0] + 60f, maxPx, maxPx - 100f), pulled)
        // The state was made with refreshing false and onRefresh does nothing, so after release
        // the offset settles to 0 and pulling is cleared.
        assertEquals(0f to false, seen.last())
    }

    @Test
    fun indicatorOffsetFollowsPullWithTensionBeyondTrigger() {
        val offsets = mutableListOf<Float>()
        rule.setContent {
            // The test expects the offset to equal the pull at the trigger, and to fall between
            // the trigger and 1.5 times it for a pull far beyond the trigger.
            offsets += rememberUpdatedIndicatorOffset(120f, 120f).offset
            offsets += rememberUpdatedIndicatorOffset(1000f, 120f).offset
        }
        rule.waitForIdle()
        assertEquals(120f, offsets[0])
        assertTrue(offsets[1] > 120f && offsets[1] <= 180f)
    }

    private fun showsColor(color: Color): Boolean {
        val pixels = rule.onRoot().captureToImage().toPixelMap()
        return (0 until pixels.height).any { y ->
            (0 until pixels.width).any { x ->
                val p = pixels[x, y]
                // A pixel counts as a match when its summed channel difference is under 0.05, so
                // small color differences still match.
                abs(p.red - color.red) + abs(p.green - color.green) + abs(p.blue - color.blue) < 0.05f
            }
        }
    }

    @Test
    fun defaultIndicatorsShowOnlyWhileRefreshing() {
        // null makes the call without swipeMode and expects the blue arc; true passes swipeMode
        // and expects the green arc.
        var swipeMode by mutableStateOf<Boolean?>(null)
        rule.setContent {
            val state = rememberPullRefreshState(refreshing)
            if (swipeMode == null) PullRefresh(state, onRefresh) { List() }
            else PullRefresh(state, onRefresh, swipeMode = swipeMode!!) { List() }
        }
        for (mode in listOf(null, true)) {
            swipeMode = mode
            val arcColor = if (mode == null) Color(0xFF1565C0) else Color(0xFF2E7D32)
            refreshing = false
            rule.waitForIdle()
            // Unpulled and not refreshing, both indicators draw a zero sweep and no arrow, so the
            // arc color must be absent.
            assertFalse(showsColor(arcColor))
            refreshing = true
            rule.waitForIdle()
            assertTrue(showsColor(arcColor))
        }
    }
}

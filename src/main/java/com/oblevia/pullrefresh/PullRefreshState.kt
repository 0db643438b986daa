package com.oblevia.pullrefresh

import androidx.compose.animation.core.animate
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow

/**
 * Each field is Compose state, so readers recompose or are placed again when it changes.
 */
@Stable
class PullRefreshState(isRefreshing: Boolean) {

    private val refreshing = mutableStateOf(isRefreshing)

    val isRefreshing: Boolean get() = refreshing.value

    var isPulling by mutableStateOf(false)
        internal set

    var pullOffsetPx by mutableFloatStateOf(0f)
        internal set

    fun setRefreshing(isRefreshing: Boolean) {
        refreshing.value = isRefreshing
    }

    // Springs the offset to the given value.
    suspend fun animateOffsetTo(offset: Float) {
        animate(pullOffsetPx, offset) { value, _ -> pullOffsetPx = value }
    }
}

@Composable
fun rememberPullRefreshState(isRefreshing: Boolean): PullRefreshState {
    val state = remember { PullRefreshState(isRefreshing) }
    // remember keeps only the first value; this syncs each new isRefreshing.
    state.setRefreshing(isRefreshing)
    return state
}

@Composable
fun rememberUpdatedIndicatorOffset(pullOffsetY: Float, maxOffsetY: Float): IndicatorOffset {
    val offsetPercent = min(1f, pullOffsetY / maxOffsetY)
    val extraOffset =  abs(pullOffsetY) - maxOffsetY;

    // how far beyond the maxOffsetY the page is pulled. 0 means not pulled beyond it. So the value is
    // between 0 ..2.
    val tensionSlingshotPercent = max(0f, min(extraOffset, maxOffsetY * 2) / maxOffsetY)
    // At the cap of 2: (0.5 - 0.25) * 2 = 0.5, so extra travel stays within half of maxOffsetY.
    val tensionPercent = (tensionSlingshotPercent / 4 - (tensionSlingshotPercent / 4).pow(2)) * 2



    val extraMove = maxOffsetY * tensionPercent
    val offset = maxOffsetY * offsetPercent + extraMove

    val indicatorOffset = remember{
        IndicatorOffset()
    }
    indicatorOffset.setOffset(offset)
    return indicatorOffset
}

@Stable
class IndicatorOffset {

    private val state = mutableFloatStateOf(0f)

    val offset: Float get() = state.floatValue

    fun setOffset(offset: Float) {
        state.floatValue = offset
    }
}

// Places the indicator with its bottom edge at the offset.
fun indicatorOffset(indicatorOffset: IndicatorOffset, size: IntSize) =
    IntOffset(0, indicatorOffset.offset.toInt() - size.height)

package com.oblevia.pullrefresh

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow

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

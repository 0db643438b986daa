/*
 * Wraps scrollable content so that nested scroll events go to a connection built around a shared
 * PullRefreshState, which updates the pull offset and the pulling and refreshing flags. The
 * composable reads `state.pullOffsetPx` to shift the content (except in swipe mode) and to place
 * an indicator drawn over it. When the pull ends, an effect animates the offset either to its rest
 * position or to the refreshing position. The Dp thresholds are converted to pixels with the
 * current density on each composition.
 */
package com.oblevia.pullrefresh

import androidx.compose.foundation.gestures.LocalOverScrollConfiguration
import androidx.compose.foundation.gestures.OverScrollConfiguration
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp

@Composable
fun PullRefresh(
    state: PullRefreshState,
    onRefresh: () -> Unit,
    modifier: Modifier = Modifier,
    pullEnabled: Boolean = true,
    swipeMode: Boolean = false,
    refreshTriggerOffset: Dp = 120.dp,
    refreshingOffset: Dp = 100.dp,
    refreshingMaxPullOffset: Dp = 240.dp,
    refreshingIndicator: @Composable (pullOffsetPx: Float, refreshTriggerOffsetPx: Float, isRefreshing: Boolean, isPulling: Boolean) -> Unit = { offset, trigger, isRefreshing, isPulling ->
        SimpleRefreshIndicator(offset, trigger, isRefreshing, isPulling)
    },
    content: @Composable () -> Unit
) {
    val coroutineScope = rememberCoroutineScope()
    // The remembered connection calls the latest onRefresh through this holder, so a new lambda
    // does not force the connection to be rebuilt.
    val updatedOnRefresh = rememberUpdatedState(onRefresh)
    val refreshTriggerOffsetPx =
        with(LocalDensity.current) { refreshTriggerOffset.toPx() }

    val refreshingOffsetPx = with(LocalDensity.current) { refreshingOffset.toPx() }
    val refreshingMaxPullOffsetPx =
        with(LocalDensity.current) { refreshingMaxPullOffset.toPx() }

    // Keyed on both flags, so the effect restarts when the finger lifts or a refresh ends. If
    // refreshing and not pulling, the offset settles at refreshingOffsetPx (100dp at density 2 is
    // 200px); once refreshing ends, it returns to 0. While pulling, nothing animates and the
    // gesture sets the offset.
    LaunchedEffect(key1 = state.isPulling, key2 = state.isRefreshing) {
        if (!state.isPulling) {
            state.animateOffsetTo(if (state.isRefreshing) refreshingOffsetPx else 0f)
        }
    }

    val indicatorOffset = rememberUpdatedIndicatorOffset(
        pullOffsetY = state.pullOffsetPx,
        maxOffsetY = refreshTriggerOffsetPx
    )

    // Keyed only on state and scope, so the pixel thresholds are captured when the connection is
    // created; a later change to the offsets or to density does not reach it.
    val nestedScrollConnection = remember(state, coroutineScope) {
        PullRefreshNestedScrollConnection(
            state,
            refreshingMaxPullOffsetPx,
            refreshTriggerOffsetPx,
            coroutineScope
        ) {
            updatedOnRefresh.value()
        }
    }
    // Assigned on every recomposition instead of being a remember key, so toggling pullEnabled
    // updates the existing connection.
    nestedScrollConnection.enabled = pullEnabled

    val overScrollConfig = if (pullEnabled) {
        null
    } else {
        OverScrollConfiguration()
    }
    // 禁用 overscroll
    CompositionLocalProvider(
        LocalOverScrollConfiguration provides overScrollConfig
    ) {
        Box(
            modifier = modifier
                .fillMaxWidth()
                .clipToBounds()
                .nestedScroll(nestedScrollConnection)
        ) {
            // In swipe mode the content stays in place and only the indicator moves.
            val offset = IntOffset(x = 0, y = if (swipeMode) 0 else state.pullOffsetPx.toInt())

            Box(modifier = Modifier.offset { offset }) {
                content()
            }

            // Starts at zero until the first measurement, so the first frame places the indicator
            // as if it had no size.
            var size by remember {
                mutableStateOf(IntSize.Zero)
            }
            // Declared after the content so it draws on top; the parent's clipToBounds hides any
            // part outside the box.
            Box(modifier = Modifier
                .fillMaxWidth()
                .wrapContentSize()
                .onSizeChanged { size = it }
                .offset {
                    indicatorOffset(indicatorOffset, size)
                }) {
                // Gets raw pixel values plus both flags, so a custom indicator can derive its own
                // progress from offset and trigger.
                refreshingIndicator(
                    state.pullOffsetPx,
                    refreshTriggerOffsetPx,
                    state.isRefreshing,
                    state.isPulling
                )
            }
        }
    }
}

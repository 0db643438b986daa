/*
 * Wraps content in a box that gets nested scroll events through a connection built from the state,
 * max pull length and trigger distance, and shifts the content down by the state's pull offset.
 * When a pull ends, an effect animates the offset to the refreshing rest position or back to zero.
 * An indicator row is drawn over the content and placed using its measured size.
 */
package com.oblevia.pullrefresh

import androidx.compose.foundation.gestures.LocalOverScrollConfiguration
import androidx.compose.foundation.gestures.OverScrollConfiguration
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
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

/**
 * Dp parameters are turned into pixels with the current density on each composition; at density 2
 * the default 120.dp trigger becomes 240f px.
 */
@Composable
fun PullRefresh(
    state: PullRefreshState,
    onRefresh: () -> Unit,
    modifier: Modifier = Modifier,
    pullEnabled: Boolean = true,
    refreshTriggerOffset: Dp = 120.dp,
    refreshingOffset: Dp = 60.dp,
    refreshingMaxPullOffset: Dp = 240.dp,
    refreshingIndicator: @Composable (pullOffsetPx: Float, refreshTriggerOffsetPx: Float, isRefreshing: Boolean, isPulling: Boolean) -> Unit =  { pullOffsetPx, refreshTriggerOffsetPx, isRefreshing, isPulling ->
        DefaultPullToRefreshIndicator(pullOffsetPx, refreshTriggerOffsetPx, isRefreshing, isPulling)
    },
    content: @Composable () -> Unit
) {
    val scope = rememberCoroutineScope()
    // The remembered connection is rebuilt only when state or scope change, so it reads this
    // updated holder to call the newest onRefresh.
    val currentOnRefresh by rememberUpdatedState(onRefresh)
    val refreshTriggerPx = with(LocalDensity.current) { refreshTriggerOffset.toPx() }
    val refreshingOffsetPx = with(LocalDensity.current) { refreshingOffset.toPx() }
    val pullMaxLen = with(LocalDensity.current) { refreshingMaxPullOffset.toPx() }
    // Restarts whenever pulling or refreshing flips. While pulling nothing animates, so the drag
    // keeps control of the offset. After release it settles at refreshingOffsetPx during a
    // refresh, otherwise at 0f.
    LaunchedEffect(key1 = state.isPulling, state.isRefreshing) {
        if(!state.isPulling) {
            state.animateOffsetTo(if(state.isRefreshing) refreshingOffsetPx else 0f)
        }
    }
    val indicatorOffset = rememberUpdatedIndicatorOffset(state.pullOffsetPx, refreshTriggerPx)
    // pullMaxLen and refreshTriggerPx are captured at creation, so later changes to them reach the
    // connection only if state or scope also change.
    val nestedScrollConnection = remember(state, scope) {
        PullRefreshNestedScrollConnection(
            state,
            pullMaxLen,
            refreshTriggerPx,
            scope,
        ) {
            currentOnRefresh()
        }
    }

    // Set on every recomposition so the remembered connection follows the current pullEnabled
    // value.
    nestedScrollConnection.enabled = pullEnabled
    // With pull enabled, null is provided, which turns the overscroll effect off for the content.
    val overScroll = if (!pullEnabled) {
        OverScrollConfiguration()
    } else {
        null
    }

    CompositionLocalProvider(LocalOverScrollConfiguration provides overScroll) {
        Box(
            modifier
                .fillMaxWidth()
                .clipToBounds()
                .nestedScroll(nestedScrollConnection)
        ) {
            Box(
                modifier = Modifier.offset { IntOffset(0, state.pullOffsetPx.toInt()) }
            ) {
                content()
            }
            // Zero until the first measurement, after which the size feeds the offset lambda
            // below.
            var indicatorSize: IntSize by remember {
                mutableStateOf(IntSize.Zero)
            }
            Row(
                modifier = Modifier.fillMaxWidth()
                    .wrapContentSize()
                    .onSizeChanged {
                        indicatorSize = it
                    }
                    .offset { indicatorOffset(indicatorOffset, indicatorSize) }
            ) {
                // Takes raw pixels, so an indicator can derive progress: pullOffsetPx 60f against
                // trigger 240f is a quarter.
                refreshingIndicator(state.pullOffsetPx, refreshTriggerPx, state.isRefreshing, state.isPulling)
            }

        }
    }
}
